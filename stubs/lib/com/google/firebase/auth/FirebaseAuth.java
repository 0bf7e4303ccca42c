// Stand-in for firebase-auth, which the Maven registry does not serve: sign-in is not rebuilt; only an anonymous
// sign-in (a fresh local uid, no server) and sign-out, so a caller can act as a signed-in user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {

	private static final FirebaseAuth instance = new FirebaseAuth();

	public static FirebaseAuth getInstance() {
		return instance;
	}

	private FirebaseUser user;

	public FirebaseUser getCurrentUser() {
		return user;
	}

	public Task<AuthResult> signInAnonymously() {
		final String uid = UUID.randomUUID().toString();
		user = new FirebaseUser() {
			@Override
			public String getUid() {
				return uid;
			}
		};
		final FirebaseUser signedIn = user;
		return Tasks.forResult(() -> signedIn);
	}

	public void signOut() {
		user = null;
	}
}
