/*
 * The Czech locale that CalendarUtils uses to format and parse dates.
 */
package cz.jalmevel.util;

import java.util.Locale;

public class Locales {

    public static final Locale CZECH = new Locale("cs", "CZ");
}
