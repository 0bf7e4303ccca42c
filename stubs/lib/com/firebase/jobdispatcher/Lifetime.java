// Stand-in for firebase-jobdispatcher's Lifetime, which the Maven registry does not serve.
package com.firebase.jobdispatcher;

public final class Lifetime {

	public static final int FOREVER = 2;
}
