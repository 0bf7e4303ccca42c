// Stand-in for retrofit_progress (pl.gumyns), which the Maven registry does not serve: told the bytes read of a download.
package pl.gumyns.retrofit_progress;

public interface ProgressListener {

	void onProgress(long bytesRead, long contentLength, boolean done);
}
