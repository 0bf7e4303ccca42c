// Stand-in for Fabric (io.fabric.sdk.android), which the Maven registry does not serve: starts no kit.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	/**
	 * This is empty: no kit passed here is started, unlike Fabric, which initializes each kit.
	 */
	public static void with(Context context, Object... kits) {
	}
}
