/*
 * Logs every JavaScript alert, confirm and prompt a page raises, with its URL and message, then
 * leaves the dialog to the default WebChromeClient handling.
 */
package com.meldenia.android.sdk.widget;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.meldenia.android.sdk.PassportLog;

public class PassportChromeClient extends WebChromeClient {
	private static String TAG = PassportChromeClient.class.getSimpleName();

	public PassportChromeClient() {

	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		PassportLog.debug(TAG, "onJsAlert:" + url + "|message:" + message);
		// Returning the super result lets the WebView deal with the dialog as it would without
		// this client.
		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		PassportLog.debug(TAG, "onJsConfirm:" + url + "|message:" + message);
		return super.onJsConfirm(view, url, message, result);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		PassportLog.debug(TAG, "onJsPrompt:" + url + "|message:" + message + "|defaultValue:" + defaultValue);
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

}
