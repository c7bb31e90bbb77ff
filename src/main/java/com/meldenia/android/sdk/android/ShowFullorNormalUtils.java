package com.meldenia.android.sdk.android;

import android.app.Activity;

public class ShowFullorNormalUtils {
	/**
	 * "full" shows the activity full screen; anything else, or nothing, only hides its title bar.
	 */
	public static void setShow(String show, Activity activity) {
		// equals on the literal accepts a null show. Both branches request a window feature, so
		// call this before setting content.
		if ("full".equals(show)) {
			AndroidHelper.setFullScreen(activity);
		} else {
			AndroidHelper.hideTitleBar(activity);
		}
	}
}
