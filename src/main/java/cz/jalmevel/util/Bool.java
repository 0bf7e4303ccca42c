/*
 * Reads a nullable Boolean as a plain condition.
 */
package cz.jalmevel.util;

public class Bool {

    /** Null counts as false. */
    public static boolean isFalse(Boolean b) {
        return b == null || !b;
    }
}
