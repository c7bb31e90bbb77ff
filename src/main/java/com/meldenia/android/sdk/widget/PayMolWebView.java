/*
 * Posts the "POST_DATA" extra to the "url" extra in a WebView with a loading spinner, and closes
 * once the page reports an outcome through a bridge object registered under the name in
 * Constant.INVOKE_METHOD. Only the success call, or a back press on a page whose URL contains
 * molSuccess.do, sets result code 14; the cancel and close calls finish without setting a result.
 * Window mode comes from the "show" extra and orientation from Constant.SCREEN_ORIENTATION,
 * landscape by default.
 */
package com.meldenia.android.sdk.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.meldenia.android.sdk.Constant;
import com.meldenia.android.sdk.PassportLog;
import com.meldenia.android.sdk.android.ShowFullorNormalUtils;

import org.apache.http.util.EncodingUtils;

public class PayMolWebView extends Activity {

	private static final String TAG = "PayMolWebView";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		ShowFullorNormalUtils.setShow(
				intent.getStringExtra("show"), this);
		RelativeLayout relativeLayout = new RelativeLayout(this);
		WebView webView = new WebView(this);
		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setJavaScriptEnabled(true);

		webView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View keyView, int keyCode, KeyEvent event) {
				// Runs for both down and up events and never consumes them, leaving the key to the
				// normal back handling; it only sets the result beforehand. The match needs
				// molSuccess.do after index 0, so a URL starting with it does not count.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& keyView instanceof WebView) {
					WebView webView = (WebView) keyView;
					PassportLog.debug(TAG, "url:" + webView.getUrl());
					if (webView.getUrl() != null) {
						if (webView.getUrl().indexOf("molSuccess.do") > 0) {
							setResult(
									14,
									new Intent());
						}
					}
				}
				return false;
			}
		});

		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setVisibility(ProgressBar.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(layoutParams);
		PassportWebViewClient webViewCLient = new PassportWebViewClient(
				progressBar);
		webView.setWebViewClient(webViewCLient);

		PassportChromeClient webChromeClient = new PassportChromeClient();
		webView.setWebChromeClient(webChromeClient);

		relativeLayout.addView(webView, RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		relativeLayout.addView(progressBar);
		setContentView(relativeLayout);
		String screenorientation = intent
				.getStringExtra(Constant.SCREEN_ORIENTATION);
		// Missing or empty means landscape; values are matched ignoring case, and any other value
		// logs an error and leaves the orientation unchanged.
		if (!TextUtils.isEmpty(screenorientation)) {
			if (Constant.SCREEN_LANDSCAPE
					.equalsIgnoreCase(screenorientation)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (Constant.SCREEN_PORTRAIT
					.equalsIgnoreCase(screenorientation)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				PassportLog.error(TAG, "暂不支持.");
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		String url = intent.getStringExtra("url");
		String params = intent.getStringExtra("POST_DATA");

		if (TextUtils.isEmpty(url)) {
			PassportLog.error(TAG, "The url is empty.");
		} else {
			// The body goes out as a POST with the page request rather than in the URL.
			webView.postUrl(url, EncodingUtils.getBytes(params, "BASE64"));
		}

		// The bridge methods run off the UI thread, so each posts to this handler, created on the
		// UI thread, before finishing.
		final Handler handler = new Handler();

		webView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public void thailandCachCardSuccess(String data) {
				handler.post(new Runnable() {
					public void run() {
						PayMolWebView.this.setResult(14, new Intent());
						finish();
					}
				});
			}

			@JavascriptInterface
			public void thailandCachCardCancel(String data) {
				handler.post(new Runnable() {
					public void run() {
						PayMolWebView.this.finish();
					}
				});
			}

			@JavascriptInterface
			public void CloseWin() {
				handler.post(new Runnable() {
					public void run() {
						PayMolWebView.this.finish();
					}
				});
			}

		}, Constant.INVOKE_METHOD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PassportLog.debug(TAG, "requestCode:" + requestCode);
		// Forwards a result from an activity started from here and closes.
		PassportLog.debug(TAG, "resultCode:" + resultCode);
		setResult(resultCode, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}

}
