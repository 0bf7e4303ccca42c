// Stand-in for OneSignal, push delivery not rebuilt (no served version has both the 3.x idsAvailable and 4.x getDeviceState called here): a fixed local id, tags in memory.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class OneSignal {

	static final String LOCAL_USER_ID = "00000000-0000-4000-8000-000000000001";

	private static final JSONObject tags = new JSONObject();

	public interface IdsAvailableHandler {
		void idsAvailable(String userId, String registrationId);
	}

	public interface GetTagsHandler {
		void tagsAvailable(JSONObject tags);
	}

	public static void idsAvailable(IdsAvailableHandler handler) {
		handler.idsAvailable(LOCAL_USER_ID, null);
	}

	public static OSDeviceState getDeviceState() {
		return new OSDeviceState();
	}

	public static void getTags(GetTagsHandler handler) {
		JSONObject copy;
		synchronized (tags) {
			try {
				copy = new JSONObject(tags.toString());
			} catch (JSONException e) {
				copy = new JSONObject();
			}
		}
		// The handler runs at once on the calling thread with the tags kept in memory, while
		// OneSignal fetches tags from its server asynchronously.
		handler.tagsAvailable(copy);
	}

	public static void sendTags(JSONObject keyValues) {
		synchronized (tags) {
			Iterator<String> keys = keyValues.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				try {
					tags.put(key, keyValues.get(key).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
