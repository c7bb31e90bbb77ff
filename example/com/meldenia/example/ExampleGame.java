/*
 * Builds one UzoneService from the activity and its saved state in onCreate, so every later call
 * needs onCreate to have run first. The registered callback is the only place where init, sign-in
 * and sign-out outcomes are seen. The SDK resumes after the activity, but it pauses and is
 * destroyed before the activity does. Activity results reach it after the activity has handled
 * them.
 */
package com.meldenia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meldenia.android.sdk.Result;
import com.meldenia.android.sdk.UzoneService;
import com.meldenia.android.sdk.internal.AuthType;
import com.meldenia.android.sdk.model.User;

/**
 * A game's part: it creates the SDK, prints each result, forwards its lifecycle and activity
 * results, and opens the login center.
 */
public class ExampleGame extends Activity {
	UzoneService sdk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdk = new UzoneService(this, savedInstanceState);
		// Callback is an inner class of UzoneService, so it is created through the sdk instance
		// itself.
		sdk.setCallback(this, sdk.new Callback() {
			@Override
			public void onInitFinished(Result result, Object data) {
				System.out.println("init: " + result.getMessage());
			}

			@Override
			public void onAuthFinished(Result result, User user) {
				// When no user comes back, only the message is printed.
				System.out.println("auth: " + result.getMessage() + (user == null ? "" : ", ppid " + user.getPpid()
						+ ", login type " + user.getLoginType()));
			}

			@Override
			public void onDeauthFinished(Result result, Object data) {
				System.out.println("sign-out: " + result.getMessage());
			}
		});
	}

	/**
	 * Opens the login center, where the player picks how to sign in.
	 */
	public void signIn() {
		// AuthCenter opens the login center, and no other argument is given.
		sdk.doAuth(null, null, null, null, AuthType.AuthCenter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sdk.onResume();
	}

	@Override
	protected void onPause() {
		sdk.onPause();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sdk.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		sdk.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		sdk.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		sdk.onBackPressed();
		super.onBackPressed();
	}
}
