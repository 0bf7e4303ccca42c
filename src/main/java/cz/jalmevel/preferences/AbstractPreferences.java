/*
 * Wraps one private SharedPreferences file per subclass behind typed getters and setters, where a
 * null value and a missing key are handled on purpose. Every write is its own edit that is applied
 * asynchronously, so writes to several keys are not batched together.
 */
package cz.jalmevel.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Typed access to the app's own preferences file. A set of longs is kept as one string "1;2;3".
 */
public abstract class AbstractPreferences {

    private static final String SEPARATOR = ";";

    protected final SharedPreferences prefs;

    public AbstractPreferences(Context ctx) {
        // The file is named after the runtime subclass, so two subclasses never share keys even
        // when the key names are the same.
        prefs = ctx.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public Long getLong(String key) {
        // The contains check is what tells a missing key apart from a stored 0. Without it, a
        // missing key would read back as 0 instead of null.
        return prefs.contains(key) ? prefs.getLong(key, 0L) : null;
    }

    public void putLong(String key, Long value) {
        // Null removes the key, so a later getLong(key) reads null rather than a stale value.
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public Boolean getBoolean(String key) {
        return prefs.contains(key) ? prefs.getBoolean(key, false) : null;
    }

    public void putBoolean(String key, Boolean value) {
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public Set<Long> getLongSet(String key, Set<Long> defaultValue) {
        String value = prefs.getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        Set<Long> result = new HashSet<Long>();
        // Empty pieces are skipped, so a stored "" reads back as an empty set, not as the default.
        // For example, "1;;3" gives {1, 3}. A piece that is not a number throws
        // NumberFormatException from Long.valueOf.
        for (String s : value.split(SEPARATOR)) {
            if (s.length() > 0) {
                result.add(Long.valueOf(s));
            }
        }
        return result;
    }

    public void putLongSet(String key, Set<Long> values) {
        StringBuilder sb = new StringBuilder();
        // The order follows the set's iteration order. The separator goes only between values, so
        // {1, 2} becomes "1;2" and an empty set becomes "".
        for (Long l : values) {
            if (sb.length() > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(l);
        }
        prefs.edit().putString(key, sb.toString()).apply();
    }
}
