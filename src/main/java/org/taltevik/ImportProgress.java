/*
 * Keeps a total and a count of bytes read for each address, and tells the optional delegate after
 * every change. The getters sum across all addresses.
 */
package org.taltevik;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Bytes expected and read per downloaded address; every change is passed to the delegate.
 */
public class ImportProgress {

	private final ImporterDelegate delegate;
	private final Map<URL, Long> totals = new HashMap<URL, Long>();
	private final Map<URL, Long> progress = new HashMap<URL, Long>();

	public ImportProgress(ImporterDelegate delegate) {
		this.delegate = delegate;
	}

	public void setTotal(URL url, long total) {
		// A second call for the same address replaces its value rather than adding to it.
		totals.put(url, total);
		notifyDelegate();
	}

	public void setProgress(URL url, long read) {
		progress.put(url, read);
		notifyDelegate();
	}

	public long getTotal() {
		return sum(totals);
	}

	public long getProgress() {
		return sum(progress);
	}

	private static long sum(Map<URL, Long> values) {
		long sum = 0;
		for (Long value : values.values()) sum += value;
		return sum;
	}

	private void notifyDelegate() {
		if (delegate != null) delegate.onProgress(this);
	}
}
