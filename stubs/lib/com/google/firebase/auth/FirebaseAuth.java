// Stand-in for firebase-auth, which the Maven registry does not serve: sign-in is not rebuilt; an anonymous sign-in
// (a fresh local uid, no server), an e-mail and password sign-in (a local user, the same uid for the same e-mail; an
// empty e-mail or password fails, as Firebase refuses it) and sign-out, so a caller can act as a signed-in user.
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

	/**
	 * Each call makes a new uid here, whereas the library returns the anonymous user already
	 * signed in.
	 */
	public Task<AuthResult> signInAnonymously() {
		return signIn(UUID.randomUUID().toString());
	}

	/**
	 * Any non-empty password passes here, unlike the library.
	 */
	public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
		if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
			return Tasks.forException(new IllegalArgumentException("Given String is empty or null"));
		}
		return signIn(UUID.nameUUIDFromBytes(email.trim().toLowerCase().getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString());
	}

	private Task<AuthResult> signIn(final String uid) {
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
