/*
 * The Intent overloads take the intent's extras, using a null bundle when the intent itself is
 * null, and hand off to the Bundle overloads. Those overloads return the default when the bundle
 * is null. So a caller never needs to check for a missing intent, missing extras or a missing key.
 */
package cz.jalmevel.util;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

/**
 * Reads intent extras and bundle values, giving the default where there is none.
 */
public class B {

    public static String getString(Intent intent, String key) {
        return getString(intent, key, null);
    }

    public static String getString(Intent intent, String key, String defaultValue) {
        return getString(intent == null ? null : intent.getExtras(), key, defaultValue);
    }

    public static String getString(Bundle bundle, String key, String defaultValue) {
        // Bundle.getString with a default returns that default both when the key is absent and
        // when it maps to null.
        return bundle == null ? defaultValue : bundle.getString(key, defaultValue);
    }

    public static long getLong(Intent intent, String key, long defaultValue) {
        return getLong(intent == null ? null : intent.getExtras(), key, defaultValue);
    }

    public static long getLong(Bundle bundle, String key, long defaultValue) {
        // Bundle also returns the default when the key holds a value of another type, so a stored
        // int read here gives defaultValue, not the int.
        return bundle == null ? defaultValue : bundle.getLong(key, defaultValue);
    }

    public static int getInt(Intent intent, String key, int defaultValue) {
        return getInt(intent == null ? null : intent.getExtras(), key, defaultValue);
    }

    public static int getInt(Bundle bundle, String key, int defaultValue) {
        return bundle == null ? defaultValue : bundle.getInt(key, defaultValue);
    }

    public static boolean getBoolean(Intent intent, String key, boolean defaultValue) {
        return getBoolean(intent == null ? null : intent.getExtras(), key, defaultValue);
    }

    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        return bundle == null ? defaultValue : bundle.getBoolean(key, defaultValue);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getSerializable(Intent intent, String key) {
        // The cast is unchecked here. A wrong T fails with ClassCastException only where the
        // caller assigns the result, not inside this method.
        Serializable value = intent == null ? null : intent.getSerializableExtra(key);
        return (T) value;
    }

    /** A float extra, or null where the intent has none. */
    public static Float getFLOAT(Intent intent, String key) {
        // hasExtra is needed because getFloatExtra cannot signal absence. Without it, a missing
        // extra would come back as 0f instead of null.
        return intent != null && intent.hasExtra(key) ? intent.getFloatExtra(key, 0f) : null;
    }
}
