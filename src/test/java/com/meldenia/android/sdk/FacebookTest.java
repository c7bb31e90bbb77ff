/*
 * Tests the SDK's Facebook sign-in, linking, sharing and game-request calls against a local
 * FacebookGraph, installed before each test with users u1, u2 and u3, where u1 is friends with
 * both others. A Facebook login is played in three steps: wait for the LoginActivity intent the
 * SDK starts, have the graph approve or cancel it, and pass that result to sdk.onActivityResult
 * with the default authorize request code. Feed and request dialogs are completed or cancelled
 * through the graph. Results are read from auths, shares, requests and deauths.
 */
package com.meldenia.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.meldenia.android.sdk.internal.AuthType;
import com.meldenia.android.sdk.internal.RequestType;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.FacebookGraph;
import standin.PublisherServer;

public class FacebookTest extends SdkTestBase {
	FacebookGraph graph;

	@Before
	public void graph() {
		// Closing and clearing a session for this app id removes any token cached by an earlier
		// test, so each test starts signed out of Facebook.
		new Session.Builder(RuntimeEnvironment.getApplication()).setApplicationId("100000000000001").build()
				.closeAndClearTokenInformation();
		graph = FacebookGraph.install();
		graph.addUser("u1", "Ann", true);
		graph.addUser("u2", "Bob", true);
		graph.addUser("u3", "Cy", false);
		graph.befriend("u1", "u2");
		graph.befriend("u1", "u3");
	}

	/**
	 * Waits for Facebook's login page, which the SDK starts for a result.
	 */
	Intent loginPage() throws Exception {
		final ShadowActivity shadow = shadowOf(activity);
		final Intent[] login = new Intent[1];
		await("login page", new Callable<Boolean>() {
			public Boolean call() {
				ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
				// Other started activities are taken and skipped, and the login page must use the
				// default authorize code.
				if (next != null && LoginActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
					assertEquals(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, next.requestCode);
					login[0] = next.intent;
				}
				return login[0] != null;
			}
		});
		return login[0];
	}

	void logIn(String user) throws Exception {
		sdk.onActivityResult(activity, Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_OK, graph.login(loginPage(), user));
	}

	void signInWithFacebook() throws Exception {
		start();
		sdk.doAuth(null, null, null, null, AuthType.AuthCenter);
		// Signs in from the login center's Facebook button, then logs in as u1.
		click(dialogWith(R.id.com_meldenia_login_facebook), R.id.com_meldenia_login_facebook);
		logIn("u1");
		await("sign-in", sizeOf(auths, 1));
	}

	Dialog showingWebDialog() throws Exception {
		final Dialog[] dialog = new Dialog[1];
		await("dialog", new Callable<Boolean>() {
			public Boolean call() {
				dialog[0] = ShadowDialog.getLatestDialog();
				return dialog[0] instanceof com.facebook.widget.WebDialog && dialog[0].isShowing();
			}
		});
		return dialog[0];
	}

	List<String> asked(Intent login) throws Exception {
		// The login intent carries a serialized request whose private getPermissions is read by
		// reflection, to see which permissions were asked for.
		Object request = login.getSerializableExtra("request");
		java.lang.reflect.Method permissions = request.getClass().getDeclaredMethod("getPermissions");
		permissions.setAccessible(true);
		return (List<String>) permissions.invoke(request);
	}

	@Test
	public void signsInWithFacebookAgainSilentlyAndSignsOut() throws Exception {
		signInWithFacebook();
		assertTrue(auths.get(0).isSuccess());
		// Facebook sign-ins use login type "3", and the server binds the Facebook user id under
		// the same key 3.
		assertEquals("3", users.get(0).getLoginType());
		PublisherServer.Account account = server.accounts.values().iterator().next();
		assertEquals("u1", account.bindings.get(3));

		start();
		sdk.doAuth(null, null, null, null, AuthType.AuthCenter);
		await("silent sign-in", sizeOf(auths, 2));
		assertEquals(account.ppid, users.get(1).getPpid());
		// The second sign-in reuses the cached session, so no login page is started.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		sdk.doDeauth();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		await("sign-out", sizeOf(deauths, 1));
		assertTrue(Session.getActiveSession().isClosed());
		// A new session built after sign-out is only CREATED, which shows the cached token was
		// cleared.
		assertEquals(SessionState.CREATED, new Session.Builder(activity).setApplicationId("100000000000001").build().getState());
	}

	@Test
	public void aTokenTheGraphRefusesFailsTheSignIn() throws Exception {
		start();
		sdk.doAuth(null, null, null, null, AuthType.AuthCenter);
		click(dialogWith(R.id.com_meldenia_login_facebook), R.id.com_meldenia_login_facebook);
		Intent approved = graph.login(loginPage(), "u1");
		// The approval is revoked before it reaches the SDK, so the token is refused, the sign-in
		// reports 2, and no account is created.
		graph.revoke("u1");
		sdk.onActivityResult(activity, Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_OK, approved);
		await("failure", sizeOf(auths, 1));
		assertEquals(2, auths.get(0).getResponse());
		assertTrue(server.accounts.isEmpty());
	}

	@Test
	public void linksFacebookFromTheAccountCenter() throws Exception {
		start();
		sdk.doAuth(null, null, null, null, AuthType.Guest);
		await("guest", sizeOf(auths, 1));
		sdk.doAccount();
		final Button link = (Button) awaitDialog("account center", R.id.com_meldenia_link_facebook).findViewById(R.id.com_meldenia_link_facebook);
		link.performClick();
		// Runs two seconds of the main looper's queued and delayed work before the login page is
		// awaited.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		logIn("u2");
		await("linked", new Callable<Boolean>() {
			public Boolean call() {
				return activity.getString(R.string.com_meldenia_linked).equals(link.getText().toString());
			}
		});
		// Linking binds u2, the user who logged in, to the guest account.
		assertEquals("u2", server.accounts.values().iterator().next().bindings.get(3));
	}

	@Test
	public void sharesThroughTheFeedDialogOrTheApi() throws Exception {
		signInWithFacebook();
		Bundle share = new Bundle();
		share.putString("name", "Level up");
		share.putString("link", "http://127.0.0.1:18765/app");
		share.putString("picture", "Pic.png");
		sdk.doShare(share);
		Intent login = loginPage();
		// Sharing first asks for publish_actions, which needs a new login page.
		assertTrue(asked(login).contains("publish_actions"));
		sdk.onActivityResult(activity, Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_OK, graph.login(login, "u1"));
		// Completing the feed dialog posts to the graph, and the share result's post_id is the new
		// post's id.
		graph.completeDialog(showingWebDialog());
		await("shared", sizeOf(shares, 1));
		assertTrue(shares.get(0).isSuccess());
		assertEquals(graph.posts.get(0).getString("id"), new JSONObject((String) shares.get(0).getObject()).getString("post_id"));
		// A bare picture name is expanded against the CDN path, so Pic.png gets the /cdn/ prefix
		// on the same local host.
		assertEquals("http://127.0.0.1:18765/cdn/Pic.png", graph.posts.get(0).getString("picture"));

		sdk.doShare(share);
		showingWebDialog().cancel();
		await("closed", sizeOf(shares, 2));
		// Closing the feed dialog reports response 1.
		assertEquals(1, shares.get(1).getResponse());

		// Setting share_way to "api" posts the message straight through the graph, with no dialog.
		share.putString("share_way", "api");
		share.putString("message", "via api");
		sdk.doShare(share);
		await("posted", sizeOf(shares, 3));
		assertTrue(shares.get(2).isSuccess());
		assertEquals("via api", graph.posts.get(1).getString("message"));
	}

	@Test
	public void queriesFriendsAndSendsQueriesAndDeletesGameRequests() throws Exception {
		signInWithFacebook();
		sdk.doRequest(RequestType.FACEBOOK_QUERY_ALL_FRIENDS, null);
		Intent login = loginPage();
		assertTrue(asked(login).contains("user_friends"));
		sdk.onActivityResult(activity, Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_OK, graph.login(login, "u1"));
		await("invitable friends", sizeOf(requests, 1));
		// Each requests entry holds the result, the request type and the reply as JSON text.
		assertEquals(RequestType.FACEBOOK_QUERY_ALL_FRIENDS, requests.get(0)[1]);
		// Cy is expected first among the invitable friends.
		assertEquals("Cy", new JSONObject((String) requests.get(0)[2]).getJSONArray("data").getJSONObject(0).getString("name"));

		sdk.doRequest(RequestType.FACEBOOK_QUERY_APP_FRIENDS, null);
		await("app friends", sizeOf(requests, 2));
		assertEquals("u2", new JSONObject((String) requests.get(1)[2]).getJSONArray("data").getJSONObject(0).getString("id"));

		Bundle invite = new Bundle();
		invite.putString("message", "Join me");
		invite.putString("to", "u2");
		sdk.doRequest(RequestType.FACEBOOK_SEND_GAME_REQUESTS, invite);
		graph.completeDialog(showingWebDialog());
		await("sent", sizeOf(requests, 3));
		assertEquals(RequestType.FACEBOOK_SEND_GAME_REQUESTS, requests.get(2)[1]);
		// The sent request's reply lists recipients under keys like to[0].
		assertEquals("u2", new JSONObject((String) requests.get(2)[2]).getString("to[0]"));
		sdk.doRequest(RequestType.FACEBOOK_SEND_GAME_REQUESTS, invite);
		showingWebDialog().cancel();
		await("closed", sizeOf(requests, 4));
		assertEquals(1, ((Result) requests.get(3)[0]).getResponse());

		graph.appRequests.put("9_u1", new JSONObject().put("id", "9_u1").put("message", "Help me")
				.put("from", new JSONObject().put("id", "u2")).put("to", new JSONObject().put("id", "u1")));
		sdk.doRequest(RequestType.FACEBOOK_QUERY_GAME_REQUESTS, null);
		await("received", sizeOf(requests, 5));
		assertEquals("Help me", new JSONObject((String) requests.get(4)[2]).getJSONArray("data").getJSONObject(0)
				.getString("message"));
		Bundle delete = new Bundle();
		delete.putString("ids", "9_u1");
		sdk.doRequest(RequestType.FACEBOOK_DELETE_GAME_REQUESTS, delete);
		await("deleted", sizeOf(requests, 6));
		// Deleting returns each id mapped to true and removes it from the graph.
		assertTrue(new JSONObject((String) requests.get(5)[2]).getBoolean("9_u1"));
		assertFalse(graph.appRequests.containsKey("9_u1"));
	}

	@Test
	public void aRefusedPermissionIsShownAndClearsThePendingAction() throws Exception {
		signInWithFacebook();
		sdk.doRequest(RequestType.FACEBOOK_QUERY_APP_FRIENDS, null);
		sdk.onActivityResult(activity, Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_CANCELED,
				graph.cancelLogin(loginPage()));
		// The cancelled permission login shows a refusal dialog, and dismissing it clears the
		// action that was waiting on the session.
		await("refusal", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Permission not granted!", ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
		refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(RequestType.NONE, sdk.pendingAction);
	}
}
