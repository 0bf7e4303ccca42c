// Stand-in for firebase-auth's FirebaseUser, which the Maven registry does not serve.
package com.google.firebase.auth;

public abstract class FirebaseUser {

	public abstract String getUid();
}
