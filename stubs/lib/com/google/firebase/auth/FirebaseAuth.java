// Stand-in for firebase-auth, which the Maven registry does not serve: sign-in is not rebuilt, so no user is ever signed in.
package com.google.firebase.auth;

public class FirebaseAuth {

	private static final FirebaseAuth instance = new FirebaseAuth();

	public static FirebaseAuth getInstance() {
		return instance;
	}

	public FirebaseUser getCurrentUser() {
		return null;
	}
}
