/*
 * Keeps the device's OneSignal tags in line with push category choices by setting each tag key to
 * 1 to subscribe or 0 to unsubscribe. Keys are sent one at a time, for every key in a string-array
 * resource, or from saved checkbox states read through SettingsUtils. loadSubscribedSegments
 * fetches the current tags asynchronously into a static list. getSubscribedSegments reads that
 * list, so it returns null until a fetch has finished with at least one key set to 1.
 */
package cz.jalmevel.cityguide.util;

import android.content.Context;

import com.onesignal.OneSignal;

import cz.jalmevel.cityguide.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalUtils {

    /**
     * Set only by the getTags callback, and replaced by a new list on each fetch.
     */
    private static List<String> subscribedSegments;

    public static List<String> getSubscribedSegments() {
        // Null and empty both map to null, so callers need to check only for null.
        if (subscribedSegments == null || subscribedSegments.size() < 1) return null;
        return subscribedSegments;
    }

    public static void loadSubscribedSegments() {
        OneSignal.getTags(tags -> {
            // The old list is replaced even when tags is null, which leaves an empty list that the
            // getter reports as null.
            subscribedSegments = new ArrayList<>();
            if (tags != null) {
                Iterator<String> keys = tags.keys();
                if (keys != null) {
                    try {
                        // The try wraps the whole loop, so an exception stops it: keys read before
                        // it stay in the list and later ones are dropped.
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Only values equal to the string "1" count; 0, an empty string or a
                            // non-string value is skipped.
                            if (tags.get(key).equals("1")) {
                                subscribedSegments.add(key);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static void subscribeCheckedOrMissingSegments(Context context) {
        String[] categoryTypes = context.getResources().getStringArray(R.array.push_category_types);
        if (categoryTypes == null || categoryTypes.length < 1) return;
        JSONObject tags = new JSONObject();
        try {
            for (int i = 0; i < categoryTypes.length; i++) {
                String key = categoryTypes[i];
                // A key never saved defaults to true, so an unsaved category is sent as tag 1 and
                // then stored as checked.
                if (SettingsUtils.getCheckedState(context, key, true)) {
                    tags.put(key, 1);
                    SettingsUtils.saveCheckState(context, key, true);
                } else {
                    tags.put(key, 0);
                    SettingsUtils.saveCheckState(context, key, false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // All keys go in one sendTags call; if a put failed, the keys added before it are still
        // sent.
        OneSignal.sendTags(tags);
    }

    public static void subscribeAllSegments(Context context) {
        subscribeAllSegments(context, R.array.push_category_types);
    }

    public static void subscribeAllSegments(Context context, int tagKeysRes) {
        sendAllTags(context, tagKeysRes, 1);
    }

    public static void unsubscribeAllSegments(Context context) {
        unsubscribeAllSegments(context, R.array.push_category_types);
    }

    public static void unsubscribeAllSegments(Context context, int tagKeysRes) {
        sendAllTags(context, tagKeysRes, 0);
    }

    private static void sendAllTags(Context context, int tagKeysRes, int keyValue) {
        String[] tagKeys = context.getResources().getStringArray(tagKeysRes);
        if (tagKeys == null || tagKeys.length < 1) return;
        JSONObject tags = new JSONObject();
        try {
            for (String key:
                    tagKeys) {
                tags.put(key, keyValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OneSignal.sendTags(tags);
    }

    public static void unsubscribeSegment(String tagKey) {
        sendTag(tagKey, 0);
    }

    public static void subscribeSegment(String tagKey) {
        sendTag(tagKey, 1);
    }

    public static void sendTag(String tagKey, int i) {
        JSONObject tags = new JSONObject();
        try {
            tags.put(tagKey, i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OneSignal.sendTags(tags);
    }

    public static void debugRemoveTagsFromArray(Context context, int debugResources) {
        String[] tagKeys = context.getResources().getStringArray(debugResources);
        if (tagKeys == null || tagKeys.length < 1) return;
        JSONObject tags = new JSONObject();
        try {
            for (String key:
                    tagKeys) {
                // Sets each key to an empty string rather than to 0 or 1.
                tags.put(key, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OneSignal.sendTags(tags);
    }
}
