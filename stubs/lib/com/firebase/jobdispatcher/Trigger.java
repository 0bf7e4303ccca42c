// Stand-in for firebase-jobdispatcher's Trigger, which the Maven registry does not serve: an execution window in seconds.
package com.firebase.jobdispatcher;

public final class Trigger {

	final int windowStart;

	private Trigger(int windowStart) {
		this.windowStart = windowStart;
	}

	/**
	 * windowEnd is ignored, unlike the library.
	 */
	public static Trigger executionWindow(int windowStart, int windowEnd) {
		return new Trigger(windowStart);
	}
}
