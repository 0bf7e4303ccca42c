// Stand-in for retrofit_progress (pl.gumyns), which the Maven registry does not serve: reports a download's progress to the listener named in its X-DProgress header.
package pl.gumyns.retrofit_progress;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import pl.gumyns.retrofit_progress.annotation.DownloadProgress;

public class ProgressInterceptor implements Interceptor {

	private final ProgressListenerPool pool;

	public ProgressInterceptor(ProgressListenerPool pool) {
		this.pool = pool;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		String header = request.header(DownloadProgress.HEADER);
		if (header == null) return chain.proceed(request);
		ProgressListener listener = pool.take(header);
		Response response = chain.proceed(request.newBuilder().removeHeader(DownloadProgress.HEADER).build());
		if (listener == null || response.body() == null) return response;
		return response.newBuilder().body(new ProgressBody(response.body(), listener)).build();
	}

	private static class ProgressBody extends ResponseBody {
		private final ResponseBody body;
		private final ProgressListener listener;
		private BufferedSource source;

		ProgressBody(ResponseBody body, ProgressListener listener) {
			this.body = body;
			this.listener = listener;
		}

		@Override
		public MediaType contentType() {
			return body.contentType();
		}

		@Override
		public long contentLength() {
			return body.contentLength();
		}

		@Override
		public BufferedSource source() {
			if (source == null) {
				source = Okio.buffer(new ForwardingSource(body.source()) {
					long bytesRead;

					@Override
					public long read(Buffer sink, long byteCount) throws IOException {
						long read = super.read(sink, byteCount);
						if (read != -1) bytesRead += read;
						listener.onProgress(bytesRead, body.contentLength(), read == -1);
						return read;
					}
				});
			}
			return source;
		}
	}
}
