package com.meldenia.android.sdk.internal;

/**
 * The Facebook requests a game can make, and the action pending on the Facebook session.
 */
public enum RequestType {
	/**
	 * NONE means no Facebook action is pending. A refused permission resets the pending action to
	 * it.
	 */
	NONE,
	FACEBOOK_AUTH,
	FACEBOOK_DEAUTH,
	FACEBOOK_SHARE_TO_TIMELINE,
	FACEBOOK_QUERY_APP_FRIENDS,
	FACEBOOK_QUERY_ALL_FRIENDS,
	FACEBOOK_SEND_GAME_REQUESTS,
	FACEBOOK_QUERY_GAME_REQUESTS,
	FACEBOOK_DELETE_GAME_REQUESTS
}
