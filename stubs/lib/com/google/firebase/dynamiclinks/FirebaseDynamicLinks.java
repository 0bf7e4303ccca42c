// Stand-in for Firebase Dynamic Links, whose short links need Google's servers: the link is built locally in the long
// form (domain prefix + "/?link=..." + parameters), and an incoming intent's data of that form is read back.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

	private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

	public static FirebaseDynamicLinks getInstance() {
		return instance;
	}

	public DynamicLink.Builder createDynamicLink() {
		return new DynamicLink.Builder();
	}

	public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
		Uri data = intent == null ? null : intent.getData();
		String link = data == null || data.isOpaque() ? null : data.getQueryParameter("link");
		return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(Uri.parse(link)));
	}
}
