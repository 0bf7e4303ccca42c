// Stand-in for de.jockels.open.Environment2 (source-only helper, not served by the Maven registry): primary external storage only.
package de.jockels.open;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Environment2 {

	public static class Device {
		public File getCacheDir(Context context) {
			return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? context.getExternalCacheDir() : null;
		}
	}

	public static boolean isSecondaryExternalStorageAvailable() {
		// This is always false here, while the real helper probes for a secondary storage card.
		return false;
	}

	public static File getSecondaryExternalCacheDir(Context context) {
		return null;
	}

	public static Device getPrimaryExternalStorage() {
		return new Device();
	}
}
