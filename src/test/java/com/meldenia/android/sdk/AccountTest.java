/*
 * Drives the SDK's sign-in, registration, password recovery and account center against a local
 * PublisherServer. Each test checks the results recorded in auths, users and deauths, and also the
 * server's own accounts, requests and resetCodes. Helpers open the login center with an
 * AuthType.AuthCenter doAuth, move from there to the password dialog, and type into and click
 * views by id. Replies arrive asynchronously, so every step that talks to the server is followed
 * by await on a condition before anything is asserted.
 */
package com.meldenia.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldenia.android.sdk.internal.AuthType;
import com.meldenia.android.sdk.internal.Config;
import com.meldenia.android.sdk.model.User;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.PublisherServer;

public class AccountTest extends SdkTestBase {
	void openLoginCenter() throws Exception {
		start();
		// Null credentials with AuthCenter make the SDK show the login center, which later helpers
		// find by its buttons.
		sdk.doAuth(null, null, null, null, AuthType.AuthCenter);
	}

	Dialog openPasswordDialog() throws Exception {
		openLoginCenter();
		return openPasswordDialogFromCenter();
	}

	void signIn(Dialog dialog, String account, String password) {
		type(dialog, R.id.com_meldenia_account_text, account);
		type(dialog, R.id.com_meldenia_pwd_text, password);
		click(dialog, R.id.com_meldenia_login_signin);
	}

	PublisherServer.Account account(String name, String password) throws Exception {
		return server.create(name, password, "0", "13");
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void signsInWithAccountAndPasswordAndAgainFromTheSavedOnes() throws Exception {
		PublisherServer.Account ann = account("ann@example.org", "secret1");
		start();
		sdk.doAuth("ann@example.org", "secret1", null, null, AuthType.Passport);
		await("sign-in", sizeOf(auths, 1));
		assertTrue(auths.get(0).isSuccess());
		assertEquals(ann.ppid, users.get(0).getPpid());
		assertFalse(users.get(0).isNewUser());

		// Clearing the current user and the request guard lets a second doAuth run. The last
		// request sent secret1, so the saved account is used and the credentials given here are
		// ignored.
		User.current = new User();
		sdk.resetAllowRequest();
		sdk.doAuth("someone", "else", null, null, AuthType.Passport);
		await("sign-in with the saved account", sizeOf(auths, 2));
		assertEquals(ann.ppid, users.get(1).getPpid());
		assertEquals("secret1", server.requests.get(server.requests.size() - 1).getJSONObject("params")
				.getString("login_password"));
	}

	@Test
	public void refusesAnEmptyAccountAndHandlesAWrongOrUnknownOne() throws Exception {
		account("ann@example.org", "secret1");
		Dialog dialog = openPasswordDialog();
		// The request count taken before the click proves the empty account is refused locally,
		// with nothing sent.
		int sent = server.requests.size();
		signIn(dialog, "", "secret1");
		assertEquals(activity.getString(R.string.com_meldenia_account_reg_pwd_error_003), toast());
		assertEquals(sent, server.requests.size());

		signIn(dialog, "ann@example.org", "wrong!!");
		// A wrong password returns to the login center, found by its guest button, and shows the
		// server's message as a toast.
		awaitDialog("login center again", R.id.com_meldenia_login_guest);
		assertEquals("Login failure!", toast());
		assertFalse(User.isAuthSuccess());

		signIn(openPasswordDialogFromCenter(), "nobody@example.org", "secret1");
		// An unknown account opens registration instead, found by its age 12 button.
		awaitDialog("registration", R.id.com_meldenia_login_age_12);
		assertEquals("Account not found", toast());
	}

	Dialog openPasswordDialogFromCenter() {
		click(dialogWith(R.id.com_meldenia_login_signin), R.id.com_meldenia_login_signin);
		return dialogWith(R.id.com_meldenia_login_fpwd);
	}

	@Test
	public void aFailedLoginOffersTryAgainWhichRetries() throws Exception {
		// Set before start, so the loaded config points the auth URI at a loopback port the guest
		// sign-in cannot reach, which gives response 2.
		server.gameConfig.put("AUTH_BASE_URI", "http://127.0.0.1:9/auth");
		openLoginCenter();
		click(dialogWith(R.id.com_meldenia_login_guest), R.id.com_meldenia_login_guest);
		await("failure", sizeOf(auths, 1));
		assertEquals(2, auths.get(0).getResponse());
		Dialog retry = dialogWith(R.id.com_meldenia_notice_content);
		assertEquals("TRY AGAIN", ((Button) retry.findViewById(R.id.com_meldenia_ok)).getText().toString());

		// The retry reads the current config, so changing the running mConfig, not the server's
		// game config, is what lets it succeed.
		UzoneService.mConfig.put(Config.AUTH_BASE_URI, "http://127.0.0.1:" + PublisherServer.PORT + "/auth");
		click(retry, R.id.com_meldenia_ok);
		await("retry", sizeOf(auths, 2));
		assertTrue(auths.get(1).isSuccess());
	}

	@Test
	public void registersWithTheChosenAgeAfterCheckingTheForm() throws Exception {
		openLoginCenter();
		click(dialogWith(R.id.com_meldenia_login_reg), R.id.com_meldenia_login_reg);
		Dialog reg = dialogWith(R.id.com_meldenia_login_age_12);
		// Each row is account, password, confirmation and error suffix. An empty account gives
		// 003, 5-character and 19-character passwords give 002, and a mismatched confirmation
		// gives 001, while the 7-character secret1 passes later.
		String[][] refused = { { "", "secret1", "secret1", "003" }, { "bob", "short", "short", "002" },
				{ "bob", "0123456789012345678", "0123456789012345678", "002" }, { "bob", "secret1", "secret2", "001" } };
		for (String[] form : refused) {
			type(reg, R.id.com_meldenia_account_text, form[0]);
			type(reg, R.id.com_meldenia_pwd_text, form[1]);
			type(reg, R.id.com_meldenia_confirm_pwd_text, form[2]);
			click(reg, R.id.com_meldenia_login_reg);
			// The expected message is looked up by name, so suffix 003 resolves to
			// com_meldenia_account_reg_pwd_error_003.
			assertEquals(activity.getString(activity.getResources().getIdentifier(
					"com_meldenia_account_reg_pwd_error_" + form[3], "string", activity.getPackageName())), toast());
		}
		assertTrue(server.accounts.isEmpty());

		// Picking 12, then 13, then 12 checks that the last choice wins. The fields still hold bob
		// and secret1 from the last refused row, so only the confirmation needs retyping.
		click(reg, R.id.com_meldenia_login_age_12);
		click(reg, R.id.com_meldenia_login_age_13);
		click(reg, R.id.com_meldenia_login_age_12);
		type(reg, R.id.com_meldenia_confirm_pwd_text, "secret1");
		click(reg, R.id.com_meldenia_login_reg);
		await("registration", sizeOf(auths, 1));
		assertTrue(users.get(0).isNewUser());
		assertEquals("1-12", server.accounts.get("bob").age);
		assertEquals("secret1", server.accounts.get("bob").password);
	}

	@Test
	public void recoversThePasswordWithTheMailedCode() throws Exception {
		account("ann@example.org", "secret1");
		click(openPasswordDialog(), R.id.com_meldenia_login_fpwd);
		Dialog change = dialogWith(R.id.com_meldenia_login_sendcode);
		final Button send = (Button) change.findViewById(R.id.com_meldenia_login_sendcode);
		type(change, R.id.com_meldenia_account_text, "ann@example.org");
		send.performClick();
		await("code", new Callable<Boolean>() {
			public Boolean call() {
				return server.resetCodes.containsKey("ann@example.org");
			}
		});
		// The send button stays disabled while a countdown ending in "s)" shows. The countdown is
		// still running after 30 seconds and is done, with the original label back, after 61.
		assertFalse(send.isClickable());
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertTrue(send.getText().toString().endsWith("s)"));
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
		assertTrue(send.isClickable());
		assertEquals(activity.getString(R.string.com_meldenia_login_change_pwd_sendcode), send.getText().toString());

		// This code is refused and leaves the stored password unchanged.
		type(change, R.id.com_meldenia_change_pwd_code, "000000");
		type(change, R.id.com_meldenia_new_pwd_text, "newpass1");
		type(change, R.id.com_meldenia_confirm_pwd_text, "newpass1");
		click(change, R.id.com_meldenia_login_chagepwd);
		await("refused code", new Callable<Boolean>() {
			public Boolean call() {
				return "Password retrieval failure!".equals(toast());
			}
		});
		assertEquals("secret1", server.accounts.get("ann@example.org").password);

		change = showAgain();
		type(change, R.id.com_meldenia_account_text, "ann@example.org");
		// The second attempt uses the code the server recorded for the account.
		type(change, R.id.com_meldenia_change_pwd_code, server.resetCodes.get("ann@example.org"));
		type(change, R.id.com_meldenia_new_pwd_text, "newpass1");
		type(change, R.id.com_meldenia_confirm_pwd_text, "newpass1");
		click(change, R.id.com_meldenia_login_chagepwd);
		await("login center", new Callable<Boolean>() {
			public Boolean call() {
				return "Successful".equals(toast()) && dialogWith(R.id.com_meldenia_login_guest) != null;
			}
		});
		signIn(openPasswordDialogFromCenter(), "ann@example.org", "newpass1");
		await("sign-in with the new password", sizeOf(auths, 1));
		assertTrue(auths.get(0).isSuccess());
	}

	Dialog showAgain() {
		sdk.showChagePwd();
		return dialogWith(R.id.com_meldenia_login_sendcode);
	}

	@Test
	public void accountCenterShowsTheLoginAndTheLinksAndSignsOut() throws Exception {
		// Google login is turned off so the account center hides its Google row, as checked below.
		server.gameConfig.put("GOOGLE_LOGIN_ENABLED", "false");
		signInAsGuest();
		// Binding key 3 is the one a Facebook sign-in fills in FacebookTest, so the guest account
		// shows Facebook as already linked.
		server.accounts.values().iterator().next().bindings.put(3, "fb-1");

		sdk.doAccount();
		Dialog center = awaitDialog("account center", R.id.com_meldenia_deauth);
		assertEquals(activity.getString(R.string.com_meldenia_currently_logged_in_as_guest),
				((TextView) center.findViewById(R.id.com_meldenia_title_text)).getText().toString());
		Button facebook = (Button) center.findViewById(R.id.com_meldenia_link_facebook);
		assertEquals(activity.getString(R.string.com_meldenia_linked), facebook.getText().toString());
		assertFalse(facebook.isEnabled());
		assertEquals(View.GONE, center.findViewById(R.id.com_meldenia_account_google).getVisibility());

		click(center, R.id.com_meldenia_deauth);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		await("sign-out", sizeOf(deauths, 1));
		assertFalse(center.isShowing());
		// Signing out also drops the saved default account.
		assertNull(loadSaved());
	}

	/**
	 * Returns the user saved under DEFAULT_ACCOUNT, or null when parsing it throws for any reason.
	 */
	static User loadSaved() {
		try {
			return User.parseUser(UzoneService.mConfig.optString(Config.DEFAULT_ACCOUNT));
		} catch (Exception e) {
			return null;
		}
	}
}
