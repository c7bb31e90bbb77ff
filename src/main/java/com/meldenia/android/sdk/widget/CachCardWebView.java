/*
 * Shows the page in the "url" extra in a WebView with a centered loading spinner, and lets the
 * page's script drive the screen through a bridge object registered under the name in
 * Constant.INVOKE_METHOD. Back presses and the page's toGAME call both go through onClickGoBack,
 * which walks the page history and finishes with result code 14 when none is left. Once the page
 * calls disableKeyBack, both stop working until the next onCreate resets the flag; toClose still
 * finishes with 14.
 */
package com.meldenia.android.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.meldenia.android.sdk.Constant;
import com.meldenia.android.sdk.PassportLog;
import com.meldenia.android.sdk.android.AndroidHelper;

public class CachCardWebView extends Activity {

	private static final String TAG = "CachCardWebView";

	/**
	 * Static, so it is shared by all instances of this activity.
	 */
	private static boolean disableKeyBack;
	private WebView webView;

	/**
	 * E.g. after two in-page navigations, two calls step back to the first page and a third
	 * finishes with 14.
	 */
	private void onClickGoBack() {
		PassportLog.debug(TAG, "url:" + webView.getUrl());
		if (!disableKeyBack) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				setResult(14, new Intent());
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PassportLog.debug(TAG, "requestCode:" + requestCode);
		PassportLog.debug(TAG, "resultCode:" + resultCode);
		setResult(resultCode, data);
		finish();
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String show = intent.getStringExtra("show");
		// A missing extra or any value other than "full" only hides the title bar.
		if (show == null) {
			AndroidHelper.hideTitleBar(CachCardWebView.this);

		} else {
			if ("full".equals(show)) {
				AndroidHelper.setFullScreen(CachCardWebView.this);

			} else {

				AndroidHelper.hideTitleBar(CachCardWebView.this);
			}

		}
		RelativeLayout relativeLayout = new RelativeLayout(this);
		webView = new WebView(this);

		disableKeyBack = false;
		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setJavaScriptEnabled(true);

		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the down event is acted on and consumed, so each press moves back one page.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					onClickGoBack();
					return true;
				}
				return false;
			}
		});

		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Taking focus on press and release lets the page's input fields receive keys;
				// returning false leaves the touch itself to the WebView.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					v.requestFocusFromTouch();
					break;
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
		PassportWebViewClient webViewCLient = new PassportWebViewClient(progressBar);
		webView.setWebViewClient(webViewCLient);

		PassportChromeClient webChromeClient = new PassportChromeClient();
		webView.setWebChromeClient(webChromeClient);

		relativeLayout.addView(webView, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// Added after the WebView so the spinner draws over it.
		relativeLayout.addView(progressBar);
		setContentView(relativeLayout);

		String url = intent.getStringExtra("url");
		if (TextUtils.isEmpty(url)) {
			PassportLog.error(TAG, "The url is empty.");
		} else {
			webView.loadUrl(url);
		}

		// Bridge methods run on a WebView thread, so each posts its work to this handler, made on
		// the UI thread, before touching the view or the activity.
		final Handler handler = new Handler();

		webView.addJavascriptInterface(new Object() {

			/**
			 * 返回到Game
			 */
			@JavascriptInterface
			public void com_rodcell_toGAME() {
				PassportLog.debug(TAG, "toGAME(1)");
				handler.post(new Runnable() {
					public void run() {
						PassportLog.debug(TAG, "toGAME(2)");
						onClickGoBack();
					}
				});
			}

			/**
			 * 关闭WebView
			 */
			@JavascriptInterface
			public void com_rodcell_toClose() {

				PassportLog.debug(TAG, "toClose(1)");
				handler.post(new Runnable() {
					public void run() {
						PassportLog.debug(TAG, "toClose(2)");
						CachCardWebView.this.setResult(14, new Intent());
						finish();
					}
				});
			}

			/**
			 * 禁止WebView按键返回
			 */
			@JavascriptInterface
			public void com_rodcell_disableKeyBack() {
				PassportLog.debug(TAG, "disableKeyBack(1)");
				handler.post(new Runnable() {
					@Override
					public void run() {
						PassportLog.debug(TAG, "disableKeyBack(1)");
						disableKeyBack = true;
					}
				});
			}

		}, Constant.INVOKE_METHOD);
	}

	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}

}
