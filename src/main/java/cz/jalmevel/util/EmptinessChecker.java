/*
 * Decides emptiness by runtime type, for single values and for variable-length lists of values.
 * The multi-value checks stop at the first value that fails.
 */
package cz.jalmevel.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Emptiness of strings, collections, maps and arrays; null counts as empty.
 */
public class EmptinessChecker {

    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        } else if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        } else if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        } else if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        } else if (o.getClass().isArray()) {
            // Reflection handles arrays of primitives as well as arrays of objects.
            return Array.getLength(o) == 0;
        }
        // Any other object is never empty, including the Integer 0 or Boolean.FALSE.
        return false;
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }

    public static boolean isAllNotEmpty(Object... values) {
        // With no arguments the loop never runs, so the result is true.
        for (Object o : values) {
            if (isEmpty(o)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNoneEmpty(Object... values) {
        // An alias of isAllNotEmpty.
        return isAllNotEmpty(values);
    }

    public static boolean isAllNotNull(Object... values) {
        for (Object o : values) {
            if (o == null) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNoneNull(Object... values) {
        // An alias of isAllNotNull.
        return isAllNotNull(values);
    }

    public static boolean isAllNull(Object... values) {
        // With no arguments this returns true.
        for (Object o : values) {
            if (o != null) {
                return false;
            }
        }
        return true;
    }

    public static String nvl(String s) {
        return s == null ? "" : s;
    }
}
