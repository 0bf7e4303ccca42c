// Stand-in for LogcatReporter (cat.ereza), which the Maven registry does not serve: reports go to Logcat only.
package cat.ereza.logcatreporter;

import android.util.Log;

public class LogcatReporter {

	public static void install() {
	}

	public static void reportExceptionWithLogcat(Throwable throwable) {
		Log.e("LogcatReporter", "reportExceptionWithLogcat", throwable);
	}
}
