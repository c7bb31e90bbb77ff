/*
 * Tests the Google sign-in paths of UzoneService under Robolectric. Each test sets PlayServices to
 * a signed-in or signed-out account and drives the SDK through the login center, the account
 * center or the Play Games calls. It then idles the main looper until the callbacks recorded by
 * SdkTestBase arrive. Account-picker and games screens are answered by calling
 * sdk.onActivityResult with the request code the SDK used, which started() reads from the
 * activity's queue. The games tests put GOOGLE_PLAY_GAME_ENABLED into the server's game config
 * before start(), so the remote config carries it.
 */
package com.meldenia.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.meldenia.android.sdk.internal.AuthType;
import com.meldenia.android.sdk.internal.Config;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.PlayServices;
import standin.PublisherServer;

public class GoogleTest extends SdkTestBase {
	/**
	 * Waits for an activity started for a result with this action; returns its request code.
	 */
	int started(final String action) throws Exception {
		// Each poll takes the next started-for-result intent off the shadow's queue, so an intent
		// with another action is passed over and not seen again; if none matches, await fails
		// after ten seconds.
		final ShadowActivity shadow = shadowOf(activity);
		// A one-element array lets the anonymous Callable hand the code back; -1 means not found
		// yet.
		final int[] requestCode = { -1 };
		await(action, new Callable<Boolean>() {
			public Boolean call() {
				ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
				if (next != null && action.equals(next.intent.getAction())) {
					requestCode[0] = next.requestCode;
				}
				return requestCode[0] != -1;
			}
		});
		return requestCode[0];
	}

	void googleButton() throws Exception {
		// With no saved account and null arguments, AuthCenter shows the login center; dialogWith
		// returns null if no showing dialog holds the button, and click then throws.
		sdk.doAuth(null, null, null, null, AuthType.AuthCenter);
		click(dialogWith(R.id.com_meldenia_login_google), R.id.com_meldenia_login_google);
	}

	@Test
	public void signsInWithTheDeviceAccountAndAgainSilently() throws Exception {
		// The device account is signed in before start, so the Google button signs in with it and
		// no account picker is expected.
		PlayServices.signIn("g-1", "Ann");
		start();
		googleButton();
		await("sign-in", sizeOf(auths, 1));
		assertTrue(auths.get(0).isSuccess());
		// A Google sign-in is expected to report login type "4" and to store the Google id under
		// binding 4 of the single server account.
		assertEquals("4", users.get(0).getLoginType());
		PublisherServer.Account account = server.accounts.values().iterator().next();
		assertEquals("g-1", account.bindings.get(4));

		// A second start() builds a new activity and SDK, and the recorded lists keep growing, so
		// this sign-in is entry 1; no button is clicked because the saved account signs in
		// silently.
		start();
		sdk.doAuth(null, null, null, null, AuthType.AuthCenter);
		await("silent sign-in", sizeOf(auths, 2));
		assertEquals(account.ppid, users.get(1).getPpid());
		// Still one server account shows the silent sign-in reused the first one instead of
		// creating another.
		assertEquals(1, server.accounts.size());

		sdk.doDeauth();
		// Advancing the looper clock two seconds runs delayed work posted by the sign-out before
		// waiting for its callback.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		await("sign-out", sizeOf(deauths, 1));
		assertFalse(sdk.mGoogleApiClient_Plus.isConnected());
		assertEquals(null, PlayServices.account());
	}

	@Test
	public void signedOutTheAccountPickerSignsInOrCancels() throws Exception {
		// The @Before step signed PlayServices out, so the Google button must launch the account
		// chooser, expected with request code 9000.
		start();
		googleButton();
		assertEquals(9000, started(PlayServices.ACTION_CHOOSE_ACCOUNT));
		// Cancelling the chooser is expected to end the sign-in with response 1.
		sdk.onActivityResult(activity, 9000, Activity.RESULT_CANCELED, null);
		await("cancel", sizeOf(auths, 1));
		assertEquals(1, auths.get(0).getResponse());

		// The cancellation leaves a notice dialog showing; it is dismissed before the button is
		// clicked again.
		dialogWith(R.id.com_meldenia_notice_content).dismiss();
		googleButton();
		started(PlayServices.ACTION_CHOOSE_ACCOUNT);
		// The account is signed in on PlayServices before RESULT_OK is delivered with no Intent
		// data.
		PlayServices.signIn("g-2", "Bob");
		sdk.onActivityResult(activity, 9000, Activity.RESULT_OK, null);
		await("sign-in", sizeOf(auths, 2));
		assertTrue(auths.get(1).isSuccess());
		assertEquals("4", users.get(1).getLoginType());
	}

	@Test
	public void linksGoogleFromTheAccountCenter() throws Exception {
		start();
		// A guest account is made first so the account center has a signed-in player to link
		// Google to.
		sdk.doAuth(null, null, null, null, AuthType.Guest);
		await("guest", sizeOf(auths, 1));
		PlayServices.signIn("g-3", "Cy");
		sdk.doAccount();
		final Button link = (Button) awaitDialog("account center", R.id.com_meldenia_link_google).findViewById(R.id.com_meldenia_link_google);
		link.performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Linking finishes asynchronously; the button's text turning into the linked string marks
		// the end.
		await("linked", new Callable<Boolean>() {
			public Boolean call() {
				return activity.getString(R.string.com_meldenia_linked).equals(link.getText().toString());
			}
		});
		assertEquals("g-3", server.accounts.values().iterator().next().bindings.get(4));
	}

	@Test
	public void playGamesAchievementsAndScreens() throws Exception {
		// Enabling games in the server config makes the games calls active; without a sign-in they
		// only show messages.
		server.gameConfig.put("GOOGLE_PLAY_GAME_ENABLED", "true");
		start();
		sdk.achievementUnlock("ach-1", "Sign in to unlock");
		// Before sign-in, unlocking shows its message as a toast, and asking for achievements
		// shows a dialog message.
		assertEquals("Sign in to unlock", ShadowToast.getTextOfLatestToast());
		sdk.onShowAchievementsRequested();
		assertEquals("Please sign in to view achievements.", latestMessage());

		// Leaderboards while signed out show a retry notice whose text is the games sign-in
		// string; trim drops surrounding whitespace from the layout text.
		sdk.doShowLeaderboards();
		Dialog retry = dialogWith(R.id.com_meldenia_notice_content);
		assertEquals(activity.getString(R.string.com_meldenia_login_googlegames),
				((TextView) retry.findViewById(R.id.com_meldenia_notice_content)).getText().toString().trim());
		// Signing in before OK is clicked lets the retry open leaderboards, expected with request
		// code 5001.
		PlayServices.signIn("g-4", "Di");
		click(retry, R.id.com_meldenia_ok);
		assertEquals(5001, started(PlayServices.ACTION_SHOW_LEADERBOARDS));
		assertTrue(sdk.isSignedIn());

		sdk.achievementUnlock("ach-1", null);
		sdk.achievementIncrement("ach-2", 3, null);
		sdk.achievementIncrement("ach-2", 2, null);
		// PlayServices reports an unlocked achievement as Integer.MAX_VALUE steps, and increments
		// add up: 3 + 2 gives 5.
		assertEquals(Integer.MAX_VALUE, PlayServices.achievementSteps("ach-1", 0));
		assertEquals(5, PlayServices.achievementSteps("ach-2", 0));
		sdk.doShowAchievements();
		assertEquals(5001, started(PlayServices.ACTION_SHOW_ACHIEVEMENTS));

		// Result code 10001 on request 5001 is expected to sign out of games and turn the games
		// flag off in mConfig.
		sdk.onActivityResult(activity, 5001, 10001, null);
		assertFalse(sdk.isSignedIn());
		assertFalse(UzoneService.mConfig.optBoolean(Config.GOOGLE_PLAY_GAME_ENABLED));
	}

	@Test
	public void aCancelledGamesSignInTurnsGamesOff() throws Exception {
		server.gameConfig.put("GOOGLE_PLAY_GAME_ENABLED", "true");
		start();
		// Connecting the games client with true is expected to open the account chooser with
		// request code 9001.
		sdk.initGoogleApiClient_Games(true);
		assertEquals(9001, started(PlayServices.ACTION_CHOOSE_ACCOUNT));
		sdk.onActivityResult(activity, 9001, Activity.RESULT_CANCELED, null);
		assertFalse(UzoneService.mConfig.optBoolean(Config.GOOGLE_PLAY_GAME_ENABLED));
	}

	String latestMessage() {
		// AlertDialog shows its text in android.R.id.message; the assertion fails if the latest
		// dialog has no such view.
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		assertNotNull(message);
		return message.getText().toString();
	}
}
