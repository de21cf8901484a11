// Stand-in for Google Play services' UserRecoverableAuthException (com.google.android.gms.auth).
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {
	public UserRecoverableAuthException(String message) {
		super(message);
	}
}
