/*
 * Downloads resources over HTTP GET or form-encoded POST into files placed by StorageHelper,
 * reports byte progress, and turns non-200 status codes into ImporterException reasons. Every
 * instance builds its DefaultHttpClient from the same static parameters and scheme registry, over
 * a single-connection manager. A redirect handler also follows 301 and 302 when the default
 * handler declines. get and post only build the request, with get routing the URL and the request
 * through the HttpInterceptor, then both hand it to fetch, which executes it, checks the status,
 * streams the body to disk and aborts the request. size sends a GET only to read Content-Length,
 * and close shuts the connection manager down, ending use of the instance.
 */
package cz.jalmevel.cityguide.action;

import android.util.Log;

import cz.jalmevel.http.HttpInterceptor;
import cz.jalmevel.util.IOUtils;
import cz.jalmevel.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.taltevik.ImportProgress;
import org.taltevik.ImporterException;
import org.taltevik.ImporterHttpClient;
import org.taltevik.Parameter;
import org.taltevik.Parameters;
import org.taltevik.StorageHelper;

public class RedirectableSingleThreadHttpClient implements ImporterHttpClient {

    /**
     * Socket read timeout and, next, connection timeout, both in milliseconds and applied to every
     * instance through the static params below.
     */
    public static final int TIMETOUT_SO = 10000;
    public static final int TIMETOUT_CONNECTION = 3000;
    /**
     * Status codes that fetch maps to their own ImporterException reasons; 401, 406 and 409 are
     * matched there as literals.
     */
    public static final int HTTP_STATUS_NOT_EXISTS = 404;
    public static final int HTTP_STATUS_DELETED = 410;
    public static final int HTTP_STATUS_UPDATE_AVAILABLE = 426;
    public static final int HTTP_STATUS_TOO_MANY_ATTEMPTS = 421;
    private static final String TAG = "HttpClientImpl";
    /**
     * Used for the input buffer, the output buffer and the copy array in fetch, so each read moves
     * at most 2048 bytes.
     */
    private static final int BUFFER_SIZE = 2048;
    /**
     * Built once in the static block and shared by every instance, so the timeouts and the
     * HTTP/1.1 version cannot differ per client.
     */
    private static final HttpParams params;
    private static final SchemeRegistry schemeRegistry;


    static {
        // Create and initialize HTTP parameters
        params = new BasicHttpParams();
        ConnManagerParams.setMaxTotalConnections(params, 100);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpConnectionParams.setConnectionTimeout(params, TIMETOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(params, TIMETOUT_SO);

        // Create and initialize scheme registry
        schemeRegistry = new SchemeRegistry();
        // Plain sockets on port 80 and the library's default SSL factory on 443; URLs with any
        // other scheme cannot be executed.
        schemeRegistry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    }

    /**
     * Owned by this instance and released only by close(); all requests, including size and
     * get(String), go through it.
     */
    private final HttpClient httpClient;
    /**
     * get and fetch call it without a null check, so a null interceptor makes get and post end in
     * a DOWNLOADING_ERROR; only size falls back to url.toURI().
     */
    private HttpInterceptor httpInterceptor;

    @Override
    public void close() {
        // After shutdown the manager refuses new connections, so any later call on this instance
        // fails and is wrapped as an ImporterException.
        httpClient.getConnectionManager().shutdown();
    }

    public RedirectableSingleThreadHttpClient(HttpInterceptor httpInterceptor) {


        // The single-connection manager hands out one connection at a time, so one instance is
        // meant to serve one request at a time.
        ClientConnectionManager cm = new SingleClientConnManager(params, schemeRegistry);
        httpClient = new DefaultHttpClient(cm, params);
        ((DefaultHttpClient)this.httpClient).setRedirectHandler(new DefaultRedirectHandler(){
            @Override
            public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
                // Example: a POST answered with 302 may be declined by the default handler;
                // responseCode is then 302, so isRedirect becomes true and the client follows the
                // Location header.
                boolean isRedirect=super.isRedirectRequested(response,context);
                int responseCode=response.getStatusLine().getStatusCode();
                if (!isRedirect) {
                    isRedirect = (responseCode==301 || responseCode==302);
                }
                return isRedirect;
            }
        });
        this.httpInterceptor = httpInterceptor;

    }


    @Override
    public File get(final URL url, final String relativePathFromRootWithFileName, Parameters params, ImportProgress progress) {

        HttpGet get;
        try {
            Log.i(TAG, "Requesting get:" + url.toString());
            StringBuilder b = new StringBuilder();
            b.append(url.toString());
            if (params != null) {
                for (Parameter parameter : params.getValues()) {
                    // Checks the whole text built so far, so a URL that already has a query, such
                    // as ?v=1, gets '&' before its first new parameter.
                    if (b.toString().contains("?")) {
                        b.append("&");
                    } else {
                        b.append("?");
                    }
                    // Names are appended without encoding; only non-empty values are encoded, and
                    // an empty value leaves just "name=".
                    b.append(parameter.getName());
                    b.append("=");
                    if (StringUtils.isNotEmpty(parameter.getValue())) {
                        b.append(URLEncoder.encode(parameter.getValue(), "utf-8"));
                    }

                }

            }
            // The interceptor turns the finished URL into the URI that is actually requested, and
            // it may differ from the input.
            URI uri = httpInterceptor.interceptGetURI(new URL(b.toString()));

            get = new HttpGet(uri);
            // The interceptor receives the request before it runs, so anything it sets on the
            // request is sent with it.
            httpInterceptor.interceptGet(get);
        } catch (Exception e) {
            // A failure while building the URL, encoding or intercepting is reported as
            // DOWNLOADING_ERROR before any request is sent.
            Log.e(TAG, "Error while downloading", e);
            throw new ImporterException(ImporterException.Reason.DOWNLOADING_ERROR, "Error while downloading", e);
        }
        // fetch gets the caller's url, not the rewritten URI, so progress is keyed by the URL the
        // caller passed in.
        return fetch(url, relativePathFromRootWithFileName, progress, get);
    }

    /**
     * Unlike get, the URL is not passed to the interceptor; parameters travel in a UTF-8 form
     * body.
     */
    @Override
    public File post(URL url, final String relativePathFromRootWithFileName, Parameters parameters, ImportProgress progress) {

        HttpPost post;
        try {
            Log.i(TAG, "Requesting post:" + url.toString());
            URI uri = url.toURI();

            post = new HttpPost(uri);
            List<NameValuePair> nvpParams = createParameters(parameters);
            HttpParams params = post.getParams();
            // Turns off the Expect: 100-continue handshake, so the body goes out with the headers
            // without waiting for an interim response.
            params.setParameter("http.protocol.expect-continue", false);
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nvpParams, "UTF-8");

            urlEncodedFormEntity.setContentEncoding("UTF-8");
            post.setEntity(urlEncodedFormEntity);
            // Sets the form content type explicitly as a header on the request.
            post.setHeader("Content-Type", "application/x-www-form-urlencoded");
        } catch (Exception e) {
            Log.e(TAG, "Error while downloading", e);
            throw new ImporterException(ImporterException.Reason.DOWNLOADING_ERROR, "Error while downloading", e);
        }
        return fetch(url, relativePathFromRootWithFileName, progress, post);
    }

    /**
     * Returns the Content-Length of a 200 response, or 0 for any other status or an unknown length
     * (-1 becomes 0 through Math.max).
     */
    @Override
    public long size(URL url) {
        HttpGet get = null;
        try {

            URI uri;
            // A null interceptor is tolerated here, unlike in get and fetch, and the URL is then
            // requested as given.
            if (httpInterceptor != null) {
                uri = httpInterceptor.interceptGetURI(url);
            } else {
                uri = url.toURI();
            }
            Log.i(TAG, "Requesting get:" + url.toString());
            get = new HttpGet(uri);
        } catch (Exception e) {
            Log.e(TAG, "Error while downloading", e);
            throw new ImporterException(ImporterException.Reason.DOWNLOADING_ERROR, "Error while downloading", e);
        }
        try {
            BasicHttpContext context = new BasicHttpContext();
            HttpResponse response = httpClient.execute(get, context);

            Log.i(TAG, "HTTP RESPONSE: " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() != 200) {
                return 0;
            }

            HttpEntity entity = response.getEntity();
            return Math.max(entity.getContentLength(), 0);

        } catch (Exception e) {
            Log.e(TAG, "Error while downloading", e);
            throw new ImporterException(ImporterException.Reason.DOWNLOADING_ERROR, "Error while downloading", e);
        } finally {
            // Aborting releases the connection without reading the body, so size never downloads
            // the content; it runs on the success path as well.
            get.abort();
        }
    }

    /**
     * @param httpInterceptor the httpInterceptor to set
     */
    public void setHttpInterceptor(HttpInterceptor httpInterceptor) {
        this.httpInterceptor = httpInterceptor;
    }

    /**
     * Executes httpRequest and streams a 200 body into the file that StorageHelper returns for the
     * given relative path, then returns that file. Any failure becomes an ImporterException, and
     * the request is always aborted and both streams closed.
     */
    private File fetch(URL originalUrl, String relativePathFromRootWithFileName, ImportProgress progress, HttpRequestBase httpRequest) {
        InputStream is = null;
        OutputStream os = null;
        File file = null;
        try {
            HttpResponse response = httpClient.execute(httpRequest, new BasicHttpContext());
            // The interceptor sees every response before its status is checked, including error
            // responses.
            httpInterceptor.interceptResponse(response);
            Log.i(TAG, "HTTP RESPONSE: " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() != 200) {
                if (response.getStatusLine().getStatusCode() == 401) {
                    Log.w(TAG, "Auanthorized access code=" + response.getStatusLine().getStatusCode());
                    throw new ImporterException(ImporterException.Reason.UNAUTHORIZED, "Request for unauthorized content");
                } else if (response.getStatusLine().getStatusCode() == HTTP_STATUS_TOO_MANY_ATTEMPTS) {
                    Log.w(TAG, "Auanthorized access code=" + response.getStatusLine().getStatusCode());
                    throw new ImporterException(ImporterException.Reason.UNAUTHORIZED_TOO_MANY_ATTEMPTS, "Request for unauthorized content - too many attempts");

                } else if (response.getStatusLine().getStatusCode() == HTTP_STATUS_UPDATE_AVAILABLE) {
                    Log.w(TAG, "Application update available=" + response.getStatusLine().getStatusCode());
                    throw new ImporterException(ImporterException.Reason.APPLICATION_UPDATE_AVAILABLE, "Application update available");
                } else if (response.getStatusLine().getStatusCode() == HTTP_STATUS_DELETED) {
                    Log.w(TAG, "Required data has been deleted=" + response.getStatusLine().getStatusCode());
                    throw new ImporterException(ImporterException.Reason.SOURCE_DELETED, "Required data deleted");
                } else if (response.getStatusLine().getStatusCode() == HTTP_STATUS_NOT_EXISTS) {
                    Log.w(TAG, "Required data has been deleted=" + response.getStatusLine().getStatusCode());
                    throw new ImporterException(ImporterException.Reason.RESOURCE_DOES_NOT_EXIST, "Resource does not exist");
                } else if (response.getStatusLine().getStatusCode() == 406) {
                    Log.w(TAG, "Required data has been deleted=" + response.getStatusLine().getStatusCode());
                    throw new ImporterException(ImporterException.Reason.NOT_ACCEPTABLE, "Not acceptable operation");
                } else if (response.getStatusLine().getStatusCode() == 409) {
                    Log.w(TAG, "Conflict=" + response.getStatusLine().getStatusCode());
                    throw new ImporterException(ImporterException.Reason.CONFLICT, "Conflict");
                }
                // Any other non-200 status, such as 500 or a 3xx that was not followed, ends as
                // DOWNLOADING_ERROR carrying the code.
                Log.w(TAG, "Error http response code=" + response.getStatusLine().getStatusCode());
                throw new ImporterException(ImporterException.Reason.DOWNLOADING_ERROR, "Error http response code=" + response.getStatusLine().getStatusCode());
            }

            HttpEntity entity = response.getEntity();

            is = new BufferedInputStream(entity.getContent(), BUFFER_SIZE);

            byte[] buffer = new byte[BUFFER_SIZE];
            int count;

            // remote file length
            final long fileLength = Math.max(entity.getContentLength(), 0);

            file = StorageHelper.getInstance().saveFile(relativePathFromRootWithFileName,
                    fileLength);
            // A null file from saveFile is taken to mean no room for fileLength bytes.
            if (file == null) {
                Log.e(TAG, "No space available for downloaded file!");
                throw new ImporterException(ImporterException.Reason.NO_SPACE_AVAILABLE);
            }

            os = new BufferedOutputStream(new FileOutputStream(file), BUFFER_SIZE);

            if (progress != null) {
                progress.setTotal(originalUrl, Math.max(entity.getContentLength(), 0));
            }

            DelegateHelper delegate = new DelegateHelper(progress, originalUrl);
            // The interrupt flag is checked before each blocking read; read returns -1 at end of
            // stream, which ends the loop normally.
            while (!Thread.currentThread().isInterrupted()
                    && (count = is.read(buffer)) >= 0) {

                // Checks again after the read returns, in case the thread was interrupted while
                // read was blocked.
                if (Thread.currentThread().isInterrupted()) {
                    Log.i(TAG, "INTERRUPTION DETECTED");
                    IOUtils.closeSilently(os);
                    throw new InterruptedException();
                }

                try {
                    os.write(buffer, 0, count);
                } catch (Exception e) {
                    Log.w(TAG, "Error while writing to file");
                    IOUtils.closeSilently(os);
                    throw new ImporterException(ImporterException.Reason.DISK_WRITE_ERROR,"Error while writing to file");
                }

                // Bytes are counted only after they have been written to the file.
                delegate.readBytes(count);
            }

            // The loop can stop on an interrupt without entering its body, so the flag is checked
            // again; otherwise a cut-off download would be returned as complete.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }

        } catch (InterruptedException e) {
            Log.d(TAG, "Downloading interrupted", e);
            throw new ImporterException(ImporterException.Reason.INTERRUPTED, "Downloading interrupted", e);
        } catch (FileNotFoundException e) {
            Log.d(TAG, "Cannot write to file " + file, e);
            throw new ImporterException(ImporterException.Reason.INVALID_PATH, "Cannot write to file " + file, e);
        } catch (ImporterException e) {
            throw e;
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "Error while downloading", e);
            throw new ImporterException(ImporterException.Reason.SOCKET_TIMEOUT_EXCEPTION, "Error while downloading - timeout", e);
        } catch (Exception e) {
            Log.e(TAG, "Error while downloading", e);
            throw new ImporterException(ImporterException.Reason.DOWNLOADING_ERROR, "Error while downloading", e);
        } finally {
            // Runs on success and failure alike; aborting frees the single connection for the next
            // request before the streams are closed.
            httpRequest.abort();
            IOUtils.closeSilently(os);
            IOUtils.closeSilently(is);
        }
        return file;
    }

    /**
     * Executes a GET request on the given URL; the response is not used.
     *
     * @param url
     * @throws Exception
     */
    public void get(String url) throws Exception {
        // Redirects are followed by the client's handler; the response is neither read nor
        // returned.
        HttpGet get;
        get = new HttpGet(url);
        //execute (3xx redirection)
        BasicHttpContext context = new BasicHttpContext();
        httpClient.execute(get, context);
    }

    /**
     * Keeps the order of params.getValues(); names and values are copied as they are, and
     * UrlEncodedFormEntity encodes them later.
     */
    private List<NameValuePair> createParameters(Parameters params) {
        List<NameValuePair> retValue = new ArrayList<NameValuePair>();
        for (Parameter parameter : params.getValues()) {
            retValue.add(new BasicNameValuePair(parameter.getName(), parameter.getValue()));
        }
        return retValue;
    }


    /**
     * Progress delegate helper
     */
    private static class DelegateHelper {

        /**
         * May be null, in which case readBytes only keeps the running total.
         */
        private final ImportProgress progress;
        private final URL originalUrl;
        private long sizeRead;

        public DelegateHelper(ImportProgress progress, URL originalUrl) {
            this.progress = progress;
            this.originalUrl = originalUrl;
        }

        /**
         * Adds count to a running total and reports the total, not the chunk. Example: reads of
         * 2048 and then 500 bytes report 2048 and then 2548.
         */
        public void readBytes(long count) {
            sizeRead += count;
            if (progress != null) {
                progress.setProgress(originalUrl, sizeRead);
            }
        }
    }

}
