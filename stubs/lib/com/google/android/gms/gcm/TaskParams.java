// Stand-in for play-services-gcm's TaskParams, which the Maven registry does not serve.
package com.google.android.gms.gcm;

public class TaskParams {

	/**
	 * The library's public getTag() is absent; the tag is only package-visible here.
	 */
	final String tag;

	TaskParams(String tag) {
		this.tag = tag;
	}
}
