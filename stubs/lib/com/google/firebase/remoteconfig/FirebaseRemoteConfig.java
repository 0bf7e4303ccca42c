// Stand-in for firebase-config, which the Maven registry does not serve: fetches nothing and answers the defaults it is given.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

	private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

	private final Map<String, Object> defaults = new HashMap<>();

	public static FirebaseRemoteConfig getInstance() {
		return instance;
	}

	public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
		this.defaults.putAll(defaults);
		return Tasks.forResult(null);
	}

	public String getString(String key) {
		Object value = defaults.get(key);
		return value == null ? "" : value.toString();
	}
}
