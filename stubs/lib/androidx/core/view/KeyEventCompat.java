// Stand-in for KeyEventCompat (support-v4 <= 25, absent from AndroidX), which the jetified daimajia slider calls.
package androidx.core.view;

import android.view.KeyEvent;

public final class KeyEventCompat {

	public static boolean hasNoModifiers(KeyEvent event) {
		return event.hasNoModifiers();
	}

	public static boolean hasModifiers(KeyEvent event, int modifiers) {
		return event.hasModifiers(modifiers);
	}
}
