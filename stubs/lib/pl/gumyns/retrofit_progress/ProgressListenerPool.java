// Stand-in for retrofit_progress (pl.gumyns), which the Maven registry does not serve: listeners by the header value Retrofit writes for them.
package pl.gumyns.retrofit_progress;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProgressListenerPool {

	private final Map<String, ProgressListener> listeners = new ConcurrentHashMap<>();

	public void add(ProgressListener listener) {
		listeners.put(listener.toString(), listener);
	}

	ProgressListener take(String header) {
		return listeners.remove(header);
	}
}
