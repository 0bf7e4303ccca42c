package cz.jalmevel.util;

public class EmptinessChecker {

    public static boolean isNotEmpty(Object[] array) {
        return array != null && array.length > 0;
    }
}
