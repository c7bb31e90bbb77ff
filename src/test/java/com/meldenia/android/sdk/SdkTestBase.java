package com.meldenia.android.sdk;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.meldenia.android.sdk.internal.AuthType;
import com.meldenia.android.sdk.internal.RequestType;
import com.meldenia.android.sdk.model.Billing;
import com.meldenia.android.sdk.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.PlayServices;
import standin.PublisherServer;

/**
 * Starts the SDK in a Robolectric activity as a game does, against the server stand-in, and
 * records what reaches UzoneService.Callback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	PublisherServer server;
	Activity activity;
	UzoneService sdk;
	/**
	 * Callback results in arrival order. The base never clears them, so a test that calls start()
	 * several times counts cumulative sizes.
	 */
	final List<Result> inits = new ArrayList<Result>();
	final List<Result> auths = new ArrayList<Result>();
	final List<User> users = new ArrayList<User>();
	final List<Result> deauths = new ArrayList<Result>();
	final List<Result> bills = new ArrayList<Result>();
	final List<Billing> billings = new ArrayList<Billing>();
	final List<Result> shares = new ArrayList<Result>();
	final List<Object[]> requests = new ArrayList<Object[]>();

	@Before
	public void startServer() throws Exception {
		server = PublisherServer.start();
		// User.current is static and would outlive a test, so each test starts signed out, both in
		// the SDK and in Play Services.
		User.current = new User();
		PlayServices.signOut();
	}

	/**
	 * Starts the SDK in a new activity of the same application and waits for its remote config.
	 */
	void start() throws Exception {
		// Each call builds a new activity and SDK, while the static config and the server carry
		// over from earlier calls.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = new UzoneService(activity, null);
		// Callback is an inner class of UzoneService, so it is created from the instance.
		sdk.setCallback(activity, sdk.new Callback() {
			@Override
			public void onInitFinished(Result result, Object data) {
				inits.add(result);
			}

			@Override
			public void onAuthFinished(Result result, User user) {
				auths.add(result);
				users.add(user);
			}

			@Override
			public void onDeauthFinished(Result result, Object data) {
				deauths.add(result);
			}

			@Override
			public void onBillingFinished(Result result, Billing billing) {
				bills.add(result);
				billings.add(billing);
			}

			@Override
			public void onShareFinished(Result result, String json) {
				shares.add(result);
			}

			@Override
			public void onRequestFinished(Result result, RequestType type, String json) {
				requests.add(new Object[] { result, type, json });
			}
		});
		// Any init result, success or failure, ends the wait.
		await("remote config", new Callable<Boolean>() {
			public Boolean call() {
				return !inits.isEmpty();
			}
		});
	}

	/**
	 * Starts the SDK and signs in as a guest from the login center, as a player does.
	 */
	void signInAsGuest() throws Exception {
		start();
		sdk.doAuth(null, null, null, null, AuthType.AuthCenter);
		click(dialogWith(R.id.com_meldenia_login_guest), R.id.com_meldenia_login_guest);
		await("guest sign-in", sizeOf(auths, 1));
	}

	/**
	 * Runs the main looper until the condition holds; fails after ten seconds.
	 */
	static void await(String what, Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time. Sleeping between idles lets work on other threads
		// progress and post back.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
		}
		fail("timed out waiting for " + what);
	}

	/**
	 * Lets replies already on their way reach the main looper.
	 */
	static void settle() throws Exception {
		// About 300 ms of idling, used to show that something did not happen. A reply slower than
		// that would still arrive afterwards.
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	static Callable<Boolean> sizeOf(final List<?> list, final int size) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Passes at this size or more, so extra later callbacks do not fail the wait.
				return list.size() >= size;
			}
		};
	}

	/**
	 * The newest showing dialog that holds a view with this id.
	 */
	static Dialog dialogWith(int id) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Searches newest first and skips dismissed dialogs, which ShadowDialog still lists.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	/**
	 * Waits until the server stand-in was asked for this path and query.
	 */
	void awaitRequest(final String uri) throws Exception {
		await(uri, new Callable<Boolean>() {
			public Boolean call() {
				// Matches path and query exactly as recorded.
				return server.paths.contains(uri);
			}
		});
	}

	static Dialog awaitDialog(String what, final int id) throws Exception {
		await(what, new Callable<Boolean>() {
			public Boolean call() {
				return dialogWith(id) != null;
			}
		});
		// Looks the dialog up again. The result is null only if the dialog closed after the wait
		// ended.
		return dialogWith(id);
	}

	static void click(Dialog dialog, int id) {
		// Throws NullPointerException if the dialog has no view with this id.
		View view = dialog.findViewById(id);
		view.performClick();
	}

	static void type(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}
}
