/*
 * Detects the Facebook app by asking the package manager for its package; a failed lookup means it
 * is not installed.
 */
package com.meldenia.android.sdk.android;

import android.content.Context;

public class ShareUtils {
	/**
	 * Whether the Facebook app is installed.
	 */
	public static boolean hasFacebook(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
