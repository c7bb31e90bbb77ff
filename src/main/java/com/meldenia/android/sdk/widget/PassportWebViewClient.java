/*
 * Keeps a loading spinner in step with a WebView's page loads: visible and on top from the start
 * of each page, hidden once it finishes, with each event logged.
 */
package com.meldenia.android.sdk.widget;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.meldenia.android.sdk.PassportLog;

public class PassportWebViewClient extends WebViewClient {

	private static String TAG = PassportWebViewClient.class.getSimpleName();
	/**
	 * Must be non-null, since both page callbacks use it without a check.
	 */
	private ProgressBar progressBar = null;

	public PassportWebViewClient(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		PassportLog.debug(TAG, "onPageFinished:" + url);
		progressBar.setVisibility(ProgressBar.INVISIBLE);
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		PassportLog.debug(TAG, "onPageStarted:" + url);
		progressBar.setVisibility(ProgressBar.VISIBLE);
		progressBar.bringToFront();
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		PassportLog.debug(TAG, "shouldOverrideUrlLoading:" + url);
		// The super result lets the WebView load each clicked link itself.
		return super.shouldOverrideUrlLoading(view, url);
	}
}
