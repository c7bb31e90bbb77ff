/*
 * Stand-in for Google Play services: an OAuth scope a client asks for.
 */
package com.google.android.gms.common.api;

public class Scope {
	final String mScopeUri;

	public Scope(String scopeUri) {
		mScopeUri = scopeUri;
	}

	@Override
	public String toString() {
		return mScopeUri;
	}
}
