/*
 * Downloads remote content over plain HTTP for an importer. size sends a HEAD request and reports
 * the body length, while get and post build a request and hand it to fetch, which streams the
 * response body into a file from StorageHelper and reports progress. An optional interceptor, set
 * through setHTTPInterceptor, can rewrite the URL and supply extra parameters before a request.
 * Each instance owns a single-connection manager built on static settings shared by all instances.
 * Failures surface as ImporterException with a Reason.
 */
package cz.jalmevel.http;

import android.util.Log;

import cz.jalmevel.util.IOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.taltevik.ImportProgress;
import org.taltevik.ImporterException;
import org.taltevik.ImporterException.Reason;
import org.taltevik.ImporterHttpClient;
import org.taltevik.Parameter;
import org.taltevik.Parameters;
import org.taltevik.StorageHelper;

public class HttpClientFromPhonemaps implements ImporterHttpClient {

	private static final String TAG = "HttpClientImpl";

	private HTTPInterceptorFromPhonemaps interceptor;

	/**
	 * Shared by every instance: at most 100 connections in total, over HTTP/1.1.
	 */
	private static final HttpParams params = new BasicHttpParams();
	private static final SchemeRegistry schemeRegistry;

	static {

		ConnManagerParams.setMaxTotalConnections(params, 100);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		schemeRegistry = new SchemeRegistry();
		// Only the http scheme on port 80 is registered, so a request for an https URL fails and
		// ends as a DOWNLOADING_ERROR.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	}

	/**
	 * Size of both the read buffer and the output stream's buffer.
	 */
	private static final int BUFFER_SIZE = 8192;

	private final HttpClient httpClient;

	public void close() {
		httpClient.getConnectionManager().shutdown();
	}

	public HttpClientFromPhonemaps() {
		// SingleClientConnManager holds one connection, which is why fetch aborts each request in
		// its finally block to release it.
		ClientConnectionManager clientConnectionManager = new SingleClientConnManager(params, schemeRegistry);
		httpClient = new DefaultHttpClient(clientConnectionManager, params);
	}

	/**
	 * Passes the request straight through, without the interceptor, status checks or file handling
	 * that the other methods apply.
	 */
	public HttpResponse execute(HttpPost request) throws ClientProtocolException, IOException {
		return httpClient.execute(request);
	}

    /**
     * Returns the body length in bytes, or 0 when the status is not 200 or no length is known.
     * Interceptor parameters go into a fresh Parameters object and are sent as request headers.
     */
    public long size(URL url) {
        HttpRequestBase request = null;
        try {
            URL urlOfRequestedContent = url;
            Parameters posts = new Parameters();

            if (interceptor != null) {
                urlOfRequestedContent = interceptor.interceptURL(url);
                interceptor.interceptPost(posts);
            }
            Log.i(TAG, "Requesting get:" + urlOfRequestedContent.toString());

            HttpHead httpHead = new HttpHead(urlOfRequestedContent.toURI());
            request = httpHead;

            for (Parameter parameter : posts.getValues()) {
                request.addHeader(parameter.getName(), parameter.getValue());
            }
        } catch (Exception e) {
            // Any failure while building the request, such as a URL that is not a valid URI,
            // becomes a DOWNLOADING_ERROR.
            Log.e(TAG, "Error while downloading", e);
            throw new ImporterException(Reason.DOWNLOADING_ERROR, "Error while downloading", e);
        }
        try {

            HttpContext context = new BasicHttpContext();

            HttpResponse response = httpClient.execute(request, context);

            Log.i(TAG, "HTTP RESPONSE: " + response.getStatusLine().getStatusCode());

            if (response.getStatusLine().getStatusCode() != 200) {
                return 0;
            }

            Header contentLength = response.getFirstHeader("Content-Length");
            if (contentLength != null) {
                // A header value of "-1" gives 0. A non-numeric value throws
                // NumberFormatException, which the catch below turns into a DOWNLOADING_ERROR.
                return Math.max(Long.valueOf(contentLength.getValue()), 0);
            }

            if (response.getEntity() != null) {
                // getContentLength returns -1 when the length is unknown, for example on a chunked
                // reply, and max turns that into 0.
                return Math.max(response.getEntity().getContentLength(), 0);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error while downloading", e);
            throw new ImporterException(Reason.DOWNLOADING_ERROR, "Error while downloading", e);
        }
        return 0;
    }

	/**
	 * Only the URL is intercepted here and no extra parameters are added to the request; fetch
	 * then does the transfer.
	 */
	public File get(URL url, String path, Parameters parameters, ImportProgress progress) {
        HttpRequestBase request = null;
		try {
			URL urlOfRequestedContent = url;

			if (interceptor != null) {
				urlOfRequestedContent = interceptor.interceptURL(url);
			}

			Log.i(TAG, "Requesting get:" + urlOfRequestedContent.toString());

			HttpGet httpGet = new HttpGet(urlOfRequestedContent.toURI());
			request = httpGet;
		} catch (Exception e) {
			Log.e(TAG, "Error while downloading", e);
			throw new ImporterException(Reason.DOWNLOADING_ERROR, "Error while downloading", e);
		}
		return fetch(url, path, progress, request);
    }

    public File post(URL url, String path, Parameters parameters, ImportProgress progress) {
        HttpRequestBase request = null;
        try {
            URL urlOfRequestedContent = url;
            Parameters posts = parameters;

            if (interceptor != null) {
                urlOfRequestedContent = interceptor.interceptURL(url);
                // interceptPost receives the caller's own Parameters object, so anything it adds
                // there goes into the form body.
                interceptor.interceptPost(posts);
            }
            Log.i(TAG, "Requesting post:" + urlOfRequestedContent.toString());

            HttpPost httpGet = new HttpPost(urlOfRequestedContent.toURI());
            request = httpGet;

            List<NameValuePair> parametersList = createParameters(posts);

            // Disables Expect: 100-continue, so the body is sent without first waiting for the
            // server's interim reply.
            httpGet.getParams().setParameter("http.protocol.expect-continue", false);

            // Encodes each pair as UTF-8 form data; for example, name "a b" with value "č" becomes
            // a+b=%C4%8D.
            UrlEncodedFormEntity postParameters = new UrlEncodedFormEntity(parametersList, HTTP.UTF_8);
            postParameters.setContentEncoding(HTTP.UTF_8);
            httpGet.setEntity(postParameters);

            request.setHeader("Content-Type", "application/x-www-form-urlencoded");

        } catch (Exception e) {
            Log.e(TAG, "Error while downloading", e);
            throw new ImporterException(Reason.DOWNLOADING_ERROR, "Error while downloading", e);
        }
        return fetch(url, path, progress, request);
    }

    /**
     * Reports progress under the caller's original URL, not the intercepted one. A 401 status
     * becomes UNAUTHORIZED and any other non-200 status becomes a DOWNLOADING_ERROR.
     */
    private File fetch(URL url, String path, ImportProgress progress, HttpRequestBase request) {
        InputStream is = null;
        OutputStream os = null;
        try {
            HttpContext context = new BasicHttpContext();
            HttpResponse response = httpClient.execute(request, context);
            Log.i(TAG, "HTTP RESPONSE: " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() != 200) {
                if (response.getStatusLine().getStatusCode() == 401) {
                    Log.w(TAG, "Auanthorized access code=" + response.getStatusLine().getStatusCode());
                    throw new ImporterException(Reason.UNAUTHORIZED, "Request for unauthorized content");
                }
                Log.w(TAG, "Error http response code=" + response.getStatusLine().getStatusCode());
                throw new ImporterException(Reason.DOWNLOADING_ERROR, "Error http response code=" + response.getStatusLine().getStatusCode());
            }

            HttpEntity entity = response.getEntity();
            is = entity.getContent();

            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            // An unknown length (-1) is passed on to progress and saveFile as 0.
            long total = Math.max(0, entity.getContentLength());

            progress.setTotal(url, total);

            DelegateHelper helper = new DelegateHelper(progress, url);

            File file = StorageHelper.getInstance().saveFile(path, total);

            // A null file from saveFile is treated as a lack of free space.
            if (file == null) {
                Log.e(TAG, "No space available for downloaded file!");
                throw new ImporterException(Reason.NO_SPACE_AVAILABLE);
            }

            os = new BufferedOutputStream(new FileOutputStream(file), BUFFER_SIZE);

            // The interrupt flag is checked before each read and again after it, so an interrupt
            // during a blocking read stops the copy without writing that chunk. isInterrupted
            // leaves the flag set for the caller.
            while (!Thread.currentThread().isInterrupted()
                    && (len = is.read(buffer)) >= 0) {

                if (Thread.currentThread().isInterrupted()) {
                    Log.i(TAG, "INTERRUPTION DETECTED");
                    throw new InterruptedException();
                }

                long write = 0;
                try {
                    os.write(buffer, 0, len);
                    write = len;
                } catch (Exception e) {
                    Log.e(TAG, "Error while writing to file!");
                    throw new ImporterException(Reason.DISK_WRITE_ERROR, "Error while writing to file");
                }

                // Progress is cumulative: three full reads report 8192, 16384 and 24576.
                helper.readBytes(write);
            }

            // Catches an interrupt that arrives just as the final read returns -1, so an
            // interrupted thread gets an exception instead of the file.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }

            return file;
        } catch (ImporterException e) {
            // Rethrown unchanged so that the Reason chosen above is not replaced by the generic
            // DOWNLOADING_ERROR below.
            throw e;
        } catch (InterruptedException e) {
            Log.d(TAG, "Downloading interrupted", e);
            throw new ImporterException(Reason.INTERRUPTED, "Downloading interrupted", e);
        } catch (FileNotFoundException e) {
            Log.d(TAG, "Cannot write to file " + path, e);
            throw new ImporterException(Reason.INVALID_PATH, "Cannot write to file " + path, e);
        } catch (Exception e) {
            Log.e(TAG, "Error while downloading", e);
            throw new ImporterException(Reason.DOWNLOADING_ERROR, "Error while downloading", e);
        } finally {
            // Aborting releases the single connection whether or not the body was read in full.
            request.abort();
            IOUtils.closeSilently(is);
            try {
                // Closing flushes the buffered tail of the file, so a failure here counts as a
                // write error. Because it is thrown from finally, it replaces any exception
                // already on its way out.
                IOUtils.close(os);
            } catch (Exception e) {
                Log.w(TAG, "Error while writing to file");
                throw new ImporterException(Reason.DISK_WRITE_ERROR, "Error while writing to file");
            }
        }
    }

    /**
     * Keeps the running byte count for one download and passes it to progress after each chunk.
     */
    private static class DelegateHelper {

        private long sizeRead;

        private final ImportProgress progress;

        private final URL originalUrl;

        public DelegateHelper(ImportProgress progress, URL originalUrl) {
            this.progress = progress;
            this.originalUrl = originalUrl;
        }

        public void readBytes(long read) {
            sizeRead += read;
            progress.setProgress(originalUrl, sizeRead);
        }
    }

	public void setHTTPInterceptor(HTTPInterceptorFromPhonemaps interceptor) {
		this.interceptor = interceptor;
	}

	/**
	 * A null Parameters yields an empty list, which produces an empty form body.
	 */
	private List<NameValuePair> createParameters(Parameters ps) {
		List<NameValuePair> result = new ArrayList<NameValuePair>();

		if (ps != null) {
			for (Parameter parameter : ps.getValues()) {
				result.add(new BasicNameValuePair(parameter.getName(), parameter.getValue()));
			}
		}

		return result;
	}
}
