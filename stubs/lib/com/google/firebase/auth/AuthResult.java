// Stand-in for firebase-auth's AuthResult, which the Maven registry does not serve.
package com.google.firebase.auth;

public interface AuthResult {

	FirebaseUser getUser();
}
