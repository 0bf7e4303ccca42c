/*
 * Date helpers that work in whole calendar days, using a fresh Calendar in the default time zone
 * on each call. Day boundaries come from dayStart, which zeroes the time fields, and from
 * shiftDays. isSameDay and the interval formatters build on those two. Formatting and parsing
 * always use the Czech locale, so day and month names come out in Czech.
 */
package cz.jalmevel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates by calendar days (default time zone); texts in Czech.
 */
public class CalendarUtils {

    public static Date now() {
        return new Date();
    }

    /** month as in Calendar, from 0. */
    public static Date create(int day, int month, int year) {
        // Calendar here is lenient, so values out of range roll over. For example, create(32, 0,
        // 2020) gives 1 February 2020.
        Calendar c = Calendar.getInstance();
        // clear zeroes the hour, minute, second and millisecond. Without it they would keep the
        // current time of day, so create(5, 0, 2020) would not be 5 January 2020 00:00:00.000.
        c.clear();
        c.set(year, month, day);
        return c.getTime();
    }

    public static Date dayStart() {
        return dayStart(now());
    }

    public static Date dayStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The last millisecond of today. */
    public static Date dayEnd() {
        // Shifting by one calendar day instead of adding 24 hours means a 23- or 25-hour
        // daylight-saving day still ends at the next midnight, minus 1 ms.
        return new Date(shiftDays(dayStart(), 1).getTime() - 1);
    }

    public static Date shiftDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Adding to DAY_OF_MONTH carries over month and year ends. For example, 31 December plus 1
        // day gives 1 January of the next year.
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    public static boolean isSameDay(Date d1, Date d2) {
        // A null date on either side gives false. Otherwise both dates are cut to midnight and
        // compared, so 00:00 and 23:59 on the same day match.
        return d1 != null && d2 != null && dayStart(d1).equals(dayStart(d2));
    }

    public static boolean isToday(Date date) {
        return isSameDay(date, now());
    }

    public static boolean is1Before2(Date d1, Date d2) {
        // A null on either side throws NullPointerException, as in the two methods below.
        return d1.before(d2);
    }

    public static boolean is1After2(Date d1, Date d2) {
        return d1.after(d2);
    }

    public static boolean is1BeforeSame2(Date d1, Date d2) {
        // Equal instants count as true here, unlike is1Before2.
        return !d1.after(d2);
    }

    public static String format(Date date, String pattern) {
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and
        // must not be shared between threads.
        return date == null ? null : new SimpleDateFormat(pattern, Locales.CZECH).format(date);
    }

    /** null where the text does not match the pattern. */
    public static Date parseDate(String text, String pattern) {
        try {
            // parse reads from the start of the text and ignores any trailing characters it does
            // not need.
            return new SimpleDateFormat(pattern, Locales.CZECH).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** "from - to", or one day where both are the same day. */
    public static String formatDayInterval(Date from, Date to, String pattern) {
        if (to == null || isSameDay(from, to)) {
            return format(from, pattern);
        }
        return format(from, pattern) + " - " + format(to, pattern);
    }

    /** The start day and, on a second line, the end where it differs; times with withTime. */
    public static String formatSmartIntervalWithDaysTwoLines(Date from, Date to, boolean withTime) {
        if (from == null) {
            return null;
        }
        String pattern = withTime ? "EEEE d. MMMM yyyy HH:mm" : "EEEE d. MMMM yyyy";
        // Whether the two dates are the same is decided by their formatted text. Without the time,
        // two times on the same day collapse to one line. With the time, a difference of even one
        // minute gives two lines.
        if (to == null || format(from, pattern).equals(format(to, pattern))) {
            return format(from, pattern);
        }
        return format(from, pattern) + " -\n" + format(to, pattern);
    }
}
