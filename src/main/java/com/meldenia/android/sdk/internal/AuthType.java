package com.meldenia.android.sdk.internal;

/**
 * The ways a player signs in.
 */
public enum AuthType {
	/**
	 * AuthCenter opens the login center dialog. Passport signs in with the account and password
	 * passed to doAuth.
	 */
	Passport, Google, Facebook, Guest, AuthCenter
}
