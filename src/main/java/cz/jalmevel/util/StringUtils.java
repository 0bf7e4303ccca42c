/*
 * Null-tolerant checks for empty text, and helpers that pick the first usable value from a list of
 * strings.
 */
package cz.jalmevel.util;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isOneEmpty(String... values) {
        // With no arguments this returns false, so isAllNotEmpty() with no arguments returns true.
        for (String s : values) {
            if (isEmpty(s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAllNotEmpty(String... values) {
        return !isOneEmpty(values);
    }

    /** The first value that is not null, else null. */
    public static String nvl(String... values) {
        for (String s : values) {
            // An empty string is returned as it is here; only nevl skips empty strings.
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    /** The first value that is not empty, else "". */
    public static String nevl(String... values) {
        for (String s : values) {
            if (isNotEmpty(s)) {
                return s;
            }
        }
        return "";
    }
}
