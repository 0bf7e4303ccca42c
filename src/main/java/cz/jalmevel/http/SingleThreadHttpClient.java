/*
 * Downloads HTTP resources into local files through one Apache HttpClient per instance, backed by
 * a single-connection manager. get builds a query string and post builds a UTF-8 form body, and
 * both hand the prepared request to fetch. fetch executes the request, maps each non-200 status to
 * an ImporterException reason, asks StorageHelper for a destination file sized from
 * Content-Length, and streams the body there while reporting progress. size sends a GET only to
 * read the body length. The timeouts, protocol version and scheme registry are built once in a
 * static block and shared by every instance.
 */
package cz.jalmevel.http;

import android.util.Log;

import cz.jalmevel.util.IOUtils;
import cz.jalmevel.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
import org.taltevik.ImporterException.Reason;
import org.taltevik.ImporterHttpClient;
import org.taltevik.Parameter;
import org.taltevik.Parameters;
import org.taltevik.StorageHelper;

public class SingleThreadHttpClient implements ImporterHttpClient {

	private static final String TAG = "HttpClientImpl";

	public final static int HTTP_STATUS_UPDATE_AVAILABLE = 426;
	public final static int HTTP_STATUS_DELETED = 410;
	public final static int HTTP_STATUS_TOO_MANY_ATTEMPTS = 421;
	public final static int HTTP_STATUS_NOT_EXISTS = 404;

	/**
	 * Used both for the buffered streams in fetch and for the read array, so each loop pass copies
	 * at most 2048 bytes.
	 */
	private final static int BUFFER_SIZE = 2048;

	/**
	 * Both timeouts are in milliseconds: 3 s to connect and 10 s of socket inactivity; an expired
	 * socket wait reaches fetch as SocketTimeoutException.
	 */
	public static final int TIMETOUT_CONNECTION = 3000;
	public static final int TIMETOUT_SO = 10000;

	/**
	 * Adds up the bytes written so far and reports the running total under the URL the caller
	 * passed in, not the intercepted one. A null progress is allowed and just skips reporting.
	 */
	private static class DelegateHelper {

		private final ImportProgress progress;
		private final URL originalUrl;
		/**
		 * Grows across calls, e.g. chunks of 2048 then 512 report 2048 and then 2560.
		 */
		private long sizeRead;

		public DelegateHelper(final ImportProgress progress, final URL originalUrl) {
			this.progress = progress;
			this.originalUrl = originalUrl;
		}

		public void readBytes(final long count) {
			sizeRead += count;

			if (progress != null) {
				progress.setProgress(originalUrl, sizeRead);
			}
		}

	}

	private static final SchemeRegistry schemeRegistry;
	/**
	 * Static and shared by every instance, so a change to it affects all clients.
	 */
	private static final HttpParams params = new BasicHttpParams();

	private final HttpClient httpClient;

	/**
	 * Shuts down the single connection manager created in the constructor, releasing the
	 * connection this instance holds.
	 */
	@Override
	public void close() {
		httpClient.getConnectionManager().shutdown();
	}

	static {
		ConnManagerParams.setMaxTotalConnections(params, 100);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		//protocol timeouts
		HttpConnectionParams.setConnectionTimeout(params, TIMETOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(params, TIMETOUT_SO);

		SchemeRegistry sr = new SchemeRegistry();
		sr.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		// The default SSL factory is registered on port 443, next to plain sockets on port 80.
		SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();

		sr.register(new Scheme("https", socketFactory, 443));

		schemeRegistry = sr;
	}

	/**
	 * get and fetch call this without a null check, so a null here turns into a DOWNLOADING_ERROR
	 * there; only size falls back to the bare URI when it is null.
	 */
	private HttpInterceptor httpInterceptor;

	public SingleThreadHttpClient(final HttpInterceptor interceptor) {

		// SingleClientConnManager manages one connection, so requests on this instance have to run
		// one at a time, and each one ends with abort to give that connection back.
		final ClientConnectionManager connectionManger = new SingleClientConnManager(params, schemeRegistry);
		httpClient = new DefaultHttpClient(connectionManger, params);

		((DefaultHttpClient) httpClient).setRedirectHandler(new DefaultRedirectHandler() {
			// The default handler follows 301 and 302 only for GET and HEAD. OR-ing in these two
			// statuses makes them followed for POST requests too.
			@Override
			public boolean isRedirectRequested(final HttpResponse response, final HttpContext context) {
				boolean result = super.isRedirectRequested(response, context);
				int status = response.getStatusLine().getStatusCode();

				return result || status == HttpStatus.SC_MOVED_PERMANENTLY || status == HttpStatus.SC_MOVED_TEMPORARILY;
			}
		});

		httpInterceptor = interceptor;
	}

	@Override
	public File get(URL url, String urlOnWeb, Parameters params, ImportProgress callback) {

		HttpGet httpGet = null;
		try {
			String strUrl = url.toString();
			Log.i(TAG, "Requesting get:" + strUrl);

			final StringBuilder result = new StringBuilder(strUrl);

			// Append parameters to the query string
			if (params != null) {
				for (final Parameter p : params.getValues()) {

					if (result.toString().contains("?")) {
						result.append("&");
					} else {
						result.append("?");
					}

					result.append(p.getName()).append("=");
					// A value that fails isNotEmpty still adds the name followed by "=", so the
					// parameter is sent with an empty value.
					if (StringUtils.isNotEmpty(p.getValue())) {
						result.append(URLEncoder.encode(p.getValue(), "utf-8"));
					}
				}
			}

			// The interceptor may rewrite the URI and then adjust the request, for example its
			// headers, before it is sent.
			URI uri = httpInterceptor.interceptGetURI(new URL(result.toString()));
			httpGet = new HttpGet(uri);

			httpInterceptor.interceptGet(httpGet);

		} catch (final Exception e) {
			Log.e(TAG, "Error while downloading", e);
			throw new ImporterException(Reason.DOWNLOADING_ERROR, "Error while downloading", e);
		}

		// The unmodified url goes to fetch as the key for progress callbacks.
		return fetch(url, urlOnWeb, callback, httpGet);
	}

	@Override
	public File post(URL url, String urlOnWeb, Parameters postData, ImportProgress callback) {

		HttpPost httpPost = null;

		try {
			String strUrl = url.toString();
			Log.i(TAG, "Requesting post:" + strUrl);

			// Unlike get, the request URI is not passed through the interceptor; only the response
			// is, inside fetch.
			URI uri = url.toURI();

			httpPost = new HttpPost(uri);

			List<NameValuePair> nameValuePairs = createParameters(postData);

			// Turning off Expect: 100-continue sends the form body together with the headers
			// instead of waiting for an interim reply.
			httpPost.getParams().setParameter("http.protocol.expect-continue", false);

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			entity.setContentEncoding("UTF-8");
			httpPost.setEntity(entity);

			// This header replaces the one the form entity supplies, dropping its charset part.
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

		} catch (final Exception e) {
			Log.e(TAG, "Error while downloading", e);
			throw new ImporterException(Reason.DOWNLOADING_ERROR, "Error while downloading", e);
		}

		return fetch(url, urlOnWeb, callback, httpPost);
	}

	/**
	 * Returns 0 both for a non-200 status and when the length is unknown. For example, a
	 * Content-Length of -1 becomes max(-1, 0) = 0.
	 */
	@Override
	public long size(URL url) {

		HttpGet httpGet = null;
		try {
			final URI uri;
			if (httpInterceptor != null) {
				uri = httpInterceptor.interceptGetURI(url); // intercepted URI
			} else {
				uri = url.toURI(); // just use url
			}

			String strUri = url.toString();
			Log.i(TAG, "Requesting get:" + strUri);

			httpGet = new HttpGet(uri);

		} catch (final Exception e) {
			Log.e(TAG, "Error while downloading", e);
			throw new ImporterException(Reason.DOWNLOADING_ERROR, "Error while downloading", e);
		}

		HttpResponse response;
		try {
			final HttpContext httpContext = new BasicHttpContext();
			response = httpClient.execute(httpGet, httpContext);
			Log.i(TAG, "HTTP RESPONSE: " + response.getStatusLine().getStatusCode());

			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return 0;
			}

			return Math.max(response.getEntity().getContentLength(), 0);

		} catch (final Exception e) {
			Log.e(TAG, "Error while downloading", e);
			throw new ImporterException(Reason.DOWNLOADING_ERROR, "Error while downloading", e);
		} finally {
			// Aborting releases the single connection without reading the body, which size never
			// needs.
			httpGet.abort();
		}
	}

	public void setHttpInterceptor(final HttpInterceptor interceptor) {
		this.httpInterceptor = interceptor;
	}

	/**
	 * Failures always leave as ImporterException. A returned file means the whole body was copied
	 * without interruption.
	 */
	private File fetch(URL urlLocal, String urlOnWeb, ImportProgress callback, HttpRequestBase request) {
		InputStream in = null;
		BufferedOutputStream bw = null;
		File dest = null;

		try {
			final HttpContext httpContext = new BasicHttpContext();
			final HttpResponse response = httpClient.execute(request, httpContext);

			// Runs before the status check, so the interceptor also sees error responses.
			httpInterceptor.interceptResponse(response);

			Log.i(TAG, "HTTP RESPONSE: " + response.getStatusLine().getStatusCode());

			// Statuses 401, 421, 426, 410, 404, 406 and 409 each get their own Reason. Any other
			// status other than 200 becomes DOWNLOADING_ERROR with the code in the message.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {

					Log.w(TAG, "Auanthorized access code=" + response.getStatusLine().getStatusCode());
					throw new ImporterException(ImporterException.Reason.UNAUTHORIZED,
							"Request for unauthorized content");

				} else if (response.getStatusLine().getStatusCode() == HTTP_STATUS_TOO_MANY_ATTEMPTS) {

					Log.w(TAG, "Auanthorized access code=" + response.getStatusLine().getStatusCode());
					throw new ImporterException(ImporterException.Reason.UNAUTHORIZED_TOO_MANY_ATTEMPTS,
							"Request for unauthorized content - too many attempts");

				} else if (response.getStatusLine().getStatusCode() == HTTP_STATUS_UPDATE_AVAILABLE) {
					Log.w(TAG, "Application update available=" + response.getStatusLine().getStatusCode());
					throw new ImporterException(ImporterException.Reason.APPLICATION_UPDATE_AVAILABLE,
							"Application update available");
				} else if (response.getStatusLine().getStatusCode() == HTTP_STATUS_DELETED) {
					Log.w(TAG, "Required data has been deleted=" + response.getStatusLine().getStatusCode());
					throw new ImporterException(ImporterException.Reason.SOURCE_DELETED, "Required data deleted");
				} else if (response.getStatusLine().getStatusCode() == HTTP_STATUS_NOT_EXISTS) {
					Log.w(TAG, "Required data has been deleted=" + response.getStatusLine().getStatusCode());
					throw new ImporterException(ImporterException.Reason.RESOURCE_DOES_NOT_EXIST,
							"Resource does not exist");
				} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_ACCEPTABLE) {
					Log.w(TAG, "Required data has been deleted=" + response.getStatusLine().getStatusCode());
					throw new ImporterException(ImporterException.Reason.NOT_ACCEPTABLE, "Not acceptable operation");
				} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_CONFLICT) {
					Log.w(TAG, "Conflict=" + response.getStatusLine().getStatusCode());
					throw new ImporterException(ImporterException.Reason.CONFLICT, "Conflict");
				} else {
					Log.w(TAG, "Error http response code=" + response.getStatusLine().getStatusCode());
					throw new ImporterException(ImporterException.Reason.DOWNLOADING_ERROR,
							"Error http response code=" + response.getStatusLine().getStatusCode());
				}
			}

			final HttpEntity entity = response.getEntity();

			in = entity.getContent();

			in = new BufferedInputStream(in, BUFFER_SIZE);
			final byte[] buffer = new byte[BUFFER_SIZE];
			int len;

			// An unknown length (-1) is passed on as 0, both to saveFile and to setTotal.
			final long size = Math.max(entity.getContentLength(), 0);
			// A null result from saveFile is taken to mean there is no room for the file.
			dest = StorageHelper.getInstance().saveFile(urlOnWeb, size);

			if (dest != null) {
				bw = new BufferedOutputStream(new FileOutputStream(dest), BUFFER_SIZE);
			} else {
				Log.e(TAG, "No space available for downloaded file!");

				throw new ImporterException(ImporterException.Reason.NO_SPACE_AVAILABLE);
			}

			if (callback != null) {
				callback.setTotal(urlLocal, size);
			}

			DelegateHelper helper = new DelegateHelper(callback, urlLocal);

			// An interrupt seen before a read breaks out, and the check after the loop then
			// throws. An interrupt seen after a read closes the file and throws before that chunk
			// is written.
			while (true) {

				if (Thread.currentThread().isInterrupted()) {
					break;
				}

				len = in.read(buffer);
				if (len < 0) {
					break;
				}

				if (Thread.currentThread().isInterrupted()) {
					Log.i(TAG, "INTERRUPTION DETECTED");

					IOUtils.closeSilently(bw);
					throw new InterruptedException();
				}

				long finalLen = (long) len;
				try {
					// Any write failure becomes DISK_WRITE_ERROR. The ImporterException catch
					// below passes it on unchanged.
					bw.write(buffer, 0, len);

				} catch (Exception e) {
					Log.w(TAG, "Error while writing to file");
					IOUtils.closeSilently(bw);
					throw new ImporterException(ImporterException.Reason.DISK_WRITE_ERROR,
							"Error while writing to file");
				}

				helper.readBytes(finalLen);
			}

			// Turns a break caused by interruption into INTERRUPTED instead of returning a partly
			// written file.
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
		} catch (InterruptedException ex) {

			Log.d(TAG, "Downloading interrupted", ex);
			throw new ImporterException(ImporterException.Reason.INTERRUPTED, "Downloading interrupted", ex);

		} catch (FileNotFoundException e) {

			Log.d(TAG, "Cannot write to file " + dest, e);
			throw new ImporterException(ImporterException.Reason.INVALID_PATH,
					"Cannot write to file " + dest, e);

		} catch (ImporterException e) {
			// Rethrown as it is, so reasons set above are not replaced by DOWNLOADING_ERROR in the
			// generic catch. It has to stay ahead of catch (Exception).
			throw e;
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "Error while downloading", e);
			throw new ImporterException(Reason.SOCKET_TIMEOUT_EXCEPTION, "Error while downloading - timeout", e);
		} catch (Exception e) {
			Log.e(TAG, "Error while downloading", e);
			throw new ImporterException(Reason.DOWNLOADING_ERROR, "Error while downloading", e);
		} finally {
			// Abort get request to not download other possible content
			request.abort();
			// Closing happens here on every path. Closing twice is harmless because the close
			// calls are silent.
			IOUtils.closeSilently(bw);
			IOUtils.closeSilently(in);
		}

		return dest;
	}

	/**
	 * Sends a GET to a raw string URI with no interceptor. The response is neither checked nor
	 * read.
	 */
	public void get(String uri) throws Exception {

		HttpGet httpGet = new HttpGet(uri);
		final HttpContext httpContext = new BasicHttpContext();
		httpClient.execute(httpGet, httpContext);
	}

	/**
	 * Keeps the order of the parameters and passes each value through as it is; postData must not
	 * be null.
	 */
	private List<NameValuePair> createParameters(Parameters postData) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		for (final Parameter param : postData.getValues()) {
			nameValuePairs.add(new BasicNameValuePair(param.getName(), param.getValue()));
		}

		return nameValuePairs;
	}

}
