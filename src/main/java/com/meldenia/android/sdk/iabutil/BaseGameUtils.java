package com.meldenia.android.sdk.iabutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class BaseGameUtils {
	/**
	 * A dialog with the text and an OK button.
	 */
	public static Dialog makeSimpleDialog(Activity activity, String text) {
		// With a null listener, OK just dismisses the dialog. The dialog is created but not shown.
		return new AlertDialog.Builder(activity).setMessage(text)
				.setNeutralButton(android.R.string.ok, null).create();
	}
}
