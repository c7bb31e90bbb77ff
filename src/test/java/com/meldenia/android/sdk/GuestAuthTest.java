/*
 * Tests guest sign-in from the login center, silent sign-in on a later launch, sign-out,
 * server-code binding and setUserId. Each test starts the SDK through SdkTestBase and checks the
 * callbacks, the server's records and the saved config.
 */
package com.meldenia.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meldenia.android.sdk.internal.AuthType;
import com.meldenia.android.sdk.internal.Config;
import com.meldenia.android.sdk.model.User;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class GuestAuthTest extends SdkTestBase {
	@Test
	public void guestSignsInFromTheLoginCenterAndAgainSilently() throws Exception {
		signInAsGuest();
		assertTrue(auths.get(0).isSuccess());
		String ppid = server.accounts.values().iterator().next().ppid;
		assertEquals(ppid, users.get(0).getPpid());
		// A guest sign-in is expected to report login type "2" and to mark the user as new.
		assertEquals("2", users.get(0).getLoginType());
		assertTrue(users.get(0).isNewUser());
		// DEFAULT_ACCOUNT holds a user serialized so that User.parseUser can read the same ppid
		// back.
		assertEquals(ppid, User.parseUser(UzoneService.mConfig.optString(Config.DEFAULT_ACCOUNT)).getPpid());

		// Resetting the current user and the recorded lists makes the next start look like a fresh
		// launch that has only the saved config, and puts the new callbacks at index 0 again.
		User.current = new User();
		auths.clear();
		users.clear();
		start();
		sdk.doAuth(null, null, null, null, AuthType.AuthCenter);
		// No login dialog may appear, because the saved account signs in silently.
		assertNull(dialogWith(R.id.com_meldenia_login_guest));
		await("silent sign-in", sizeOf(auths, 1));
		assertEquals(ppid, users.get(0).getPpid());
		assertFalse(users.get(0).isNewUser());
		// The silent sign-in reuses the account: it is not new, and the server still holds one.
		assertEquals(1, server.accounts.size());
	}

	@Test
	public void signOutClearsTheSavedAccount() throws Exception {
		signInAsGuest();
		sdk.doDeauth();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		await("sign-out", sizeOf(deauths, 1));
		assertTrue(deauths.get(0).isSuccess());
		// Sign-out empties the saved DEFAULT_ACCOUNT rather than removing the key, so optString
		// returns "".
		assertEquals("", UzoneService.mConfig.optString(Config.DEFAULT_ACCOUNT));
		assertFalse(User.isAuthSuccess());
	}

	@Test
	public void bindsTheServerCodeToTheSignedInPlayer() throws Exception {
		signInAsGuest();
		sdk.doBindingServerCode("S7");
		// The binding request is asynchronous; the loop waits until the server records a code
		// under the current ppid.
		await("server code", new Callable<Boolean>() {
			public Boolean call() {
				return server.serverCodes.containsKey(User.current.getPpid());
			}
		});
		assertEquals("S7", server.serverCodes.get(User.current.getPpid()));
	}

	@Test
	public void setUserIdStoresTheCpIdAndIgnoresAnEmptyOne() throws Exception {
		start();
		sdk.setUserId("cp-42");
		// The empty id comes second, so a stored "cp-42" proves an empty id does not overwrite it.
		sdk.setUserId("");
		assertEquals("cp-42", UzonePreferences.single(activity).optString(Config.CP_ID));
	}
}
