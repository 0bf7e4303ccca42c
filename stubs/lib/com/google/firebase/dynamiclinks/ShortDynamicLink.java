// Stand-in for Firebase Dynamic Links' ShortDynamicLink (see FirebaseDynamicLinks): the built link, in its long form.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {

	Uri getShortLink();

	@interface Suffix {
		int UNGUESSABLE = 1;
		int SHORT = 2;
	}
}
