/*
 * Typed getters and setters over AbstractPreferences for a fixed set of string keys. The keys
 * cover the message count, the event filter date range, the notification switch, the selected tag
 * ids, the Twitter token pair, the last app version, the developer flag and the preparator name.
 * Dates are stored as epoch milliseconds from Date.getTime and rebuilt with new Date.
 */
package cz.jalmevel.cityguide.util;

import android.content.Context;

import cz.jalmevel.preferences.AbstractPreferences;
import cz.jalmevel.util.CalendarUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Preferences extends AbstractPreferences {

    public static final String NEW_MESSAGES_COUNT = "NEW_MESSAGES_COUNT";
    public static final String EVENT_FILTER_FROM = "EVENT_FILTER_FROM";
    public static final String EVENT_FILTER_TO = "EVENT_FILTER_TO";
    public static final String SHOW_NOTIFICATIONS = "SHOW_NOTIFICATIONS";
    public static final String SELECTED_TAGS = "SELECTED_TAGS";
    public static final String TWITTER_TOKEN = "TWITTER_TOKEN";
    public static final String TWITTER_TOKEN_SECRET = "TWITTER_TOKEN_SECRET";
    public static final String LANGUAGE = "LANGUAGE";
    public static final String LAST_APP_VERSION = "LAST_APP_VERSION";
    public static final String IS_DEVELOPER = "IS_DEVELOPER";
    public static final String PREPARATOR_NAME = "PREPARATOR_NAME";


    public Preferences(Context ctx) {
        super(ctx);
    }

    public long getNewMessagesCount() {
        return getLong(NEW_MESSAGES_COUNT, 0L);
    }

    public void putNewMessagesCount(long count) {
        putLong(NEW_MESSAGES_COUNT, count);
    }

    public Date getFilterEventFrom() {
        // A null result falls back to CalendarUtils.now(), so an unset start reads as the current
        // moment and changes on every call until a date is put.
        Long t = getLong(EVENT_FILTER_FROM);
        if (t == null) {
            return CalendarUtils.now();
        } else {
            return new Date(t);
        }
    }

    public void putFilterEventFrom(Date date) {
        // date must not be null; only its millisecond value is kept.
        putLong(EVENT_FILTER_FROM, date.getTime());
    }

    public Date getFilterEventTo() {
        // Same fallback as the start date, so with nothing stored both bounds come out as now.
        Long t = getLong(EVENT_FILTER_TO);
        if (t == null) {
            return CalendarUtils.now();
        } else {
            return new Date(t);
        }
    }

    public void putFilterEventTo(Date date) {
        putLong(EVENT_FILTER_TO, date.getTime());
    }

    public boolean getShowNotifications() {
        // Defaults to true, so notifications count as on until false is stored.
        return getBoolean(SHOW_NOTIFICATIONS, true);
    }

    public void putShowNotifications(boolean showNotifications) {
        putBoolean(SHOW_NOTIFICATIONS, showNotifications);
    }

    public Set<Long> getTags() {
        // A new empty set is passed as the default on each call.
        Set<Long> emptySet = new HashSet<Long>();
        return getLongSet(SELECTED_TAGS, emptySet);
    }

    public String getTagGuidsAsString() {
        // Reads the same key as the long set, but as a raw string, and swaps every semicolon for a
        // comma, e.g. "3;7;12" becomes "3,7,12".
        return getString(SELECTED_TAGS, "").replace(";", ",");
    }

    public void putTags(Set<Long> tags) {
        putLongSet(SELECTED_TAGS, tags);
    }

    public String getTwitterToken() {
        return getString(TWITTER_TOKEN);
    }

    public void putTwitterToken(String value) {
        putString(TWITTER_TOKEN, value);
    }

    public String getTwitterTokenSecret() {
        return getString(TWITTER_TOKEN_SECRET);
    }

    public void putTwitterTokenSecret(String value) {
        putString(TWITTER_TOKEN_SECRET, value);
    }

    public String getLastAppVersion() {
        return getString(LAST_APP_VERSION);
    }

    public void putLastAppVersion(String value) {
        putString(LAST_APP_VERSION, value);
    }

    public Boolean getIsDeveloper() {
        return getBoolean(IS_DEVELOPER);
    }

    public void putIsDeveloper(Boolean isDeveloper) {
        putBoolean(IS_DEVELOPER, isDeveloper);
    }

    /**
     * Returns preparators name.
     */
    public String getPreparatorName() {
        return getString(PREPARATOR_NAME);
    }

    /**
     * Puts preparators name.
     */
    public void putPreparatorName(String value) {
        putString(PREPARATOR_NAME, value);
    }
}
