package com.meldenia.example;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.meldenia.android.sdk.R;
import com.meldenia.android.sdk.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.PublisherServer;

/**
 * Runs the example game against the server stand-in: the player signs in as a guest from the
 * login center. Run it with: mvn -B test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	@Test
	public void guestSignsInFromTheLoginCenter() throws Exception {
		// The server is started before the activity is built and set up.
		PublisherServer.start();
		ExampleGame game = Robolectric.buildActivity(ExampleGame.class).setup().get();
		game.signIn();
		// The login center is a dialog, so the latest shown dialog is the one to click in.
		Dialog login = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.com_meldenia_login_guest).performClick();
		// Polls for up to 10000 ms, running the main looper's posted work every 20 ms. If sign-in
		// has not finished by then, the assert below fails.
		for (long end = System.currentTimeMillis() + 10000; !User.isAuthSuccess() && System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		System.out.println("signed in: " + User.current);
		assertTrue(User.isAuthSuccess());
	}
}
