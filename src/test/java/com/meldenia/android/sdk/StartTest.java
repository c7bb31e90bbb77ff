/*
 * Tests SDK startup: the APP_ID from the asset config, merging the server's game config into
 * mConfig, the new-version dialog and the dated notice. Server state is set before each start(),
 * and the asynchronous requests are awaited before the dialogs are checked.
 */
package com.meldenia.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldenia.android.sdk.internal.AuthType;
import com.meldenia.android.sdk.internal.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class StartTest extends SdkTestBase {
	@Test
	public void startsFromTheAssetConfigAndShowsTheLoginCenter() throws Exception {
		start();
		assertEquals("meldenia_demo", UzoneService.mConfig.optString(Config.APP_ID));

		sdk.doAuth(null, null, null, null, AuthType.AuthCenter);

		// With the default config, all five login center buttons are expected to be visible.
		Dialog login = dialogWith(R.id.com_meldenia_login_guest);
		for (int id : new int[] { R.id.com_meldenia_login_google, R.id.com_meldenia_login_facebook,
				R.id.com_meldenia_login_guest, R.id.com_meldenia_login_signin, R.id.com_meldenia_login_reg }) {
			assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
		}
	}

	@Test
	public void mergesTheServerConfigAndReportsIt() throws Exception {
		server.gameConfig.put("LOCALE", "th_TH");
		// APP_CURRENCIES comes from the server as a JSON string and is expected to be read back as
		// an array.
		server.gameConfig.put("APP_CURRENCIES", "[\"THB\",\"USD\"]");
		start();
		assertTrue(inits.get(0).isSuccess());
		assertEquals("Server", UzoneService.mConfig.optString(Config.CONFIG_SOURCE));
		assertEquals("th_TH", UzoneService.mConfig.optString(Config.LOCALE));
		assertEquals("THB", UzoneService.mConfig.optJSONArray(Config.APP_CURRENCIES).getString(0));
		// Keys the server does not send keep their asset values, so APP_ID survives the merge.
		assertEquals("meldenia_demo", UzoneService.mConfig.optString(Config.APP_ID));
	}

	@Test
	public void asksForANewVersionOnlyWhenTheRunningOneIsNotValid() throws Exception {
		// The dialog appears when the valid list is 1.1.0 and 11.0.0, and not when it is 1.0.0.
		server.versions.getJSONArray("versions").put(version("[\"1.1.0\", \"11.0.0\"]"));
		start();
		Dialog dialog = versionDialog();
		assertNotNull(dialog);
		click(dialog, R.id.com_meldenia_ok);
		// OK opens the entry's store_url.
		assertEquals("market://details?id=demo", shadowOf(activity).getNextStartedActivity().getDataString());

		// reset() clears the server's state, so the second run sees only the newly added version.
		server.reset();
		server.versions.getJSONArray("versions").put(version("[\"1.0.0\"]"));
		// The first dialog is dismissed so versionDialog cannot find it again.
		dialog.dismiss();
		start();
		assertNull(versionDialog());
	}

	@Test
	public void showsTheNoticeInsideItsDateWindowOnly() throws Exception {
		// A window from yesterday to tomorrow in UTC contains today, so the notice shows, with its
		// close image hidden and OK to dismiss it.
		server.notices.getJSONArray("announcement").put(notice(-1, 1));
		start();
		Dialog dialog = awaitDialog("notice", R.id.com_meldenia_server_time);
		assertNotNull(dialog);
		assertEquals("http://127.0.0.1:18765/notice.html",
				shadowOf((WebView) dialog.findViewById(R.id.com_meldenia_webview)).getLastLoadedUrl());
		assertEquals(View.GONE, dialog.findViewById(R.id.com_meldenia_image_close).getVisibility());
		click(dialog, R.id.com_meldenia_ok);
		assertNull(dialogWith(R.id.com_meldenia_server_time));

		server.reset();
		// A window that ended two days ago must show nothing; waiting for the request and then
		// settling lets any reply arrive before the check.
		server.notices.getJSONArray("announcement").put(notice(-3, -2));
		start();
		awaitRequest("/announcement.txt");
		settle();
		assertNull(dialogWith(R.id.com_meldenia_server_time));
	}

	Dialog versionDialog() throws Exception {
		awaitRequest("/versions.txt");
		settle();
		// Other notices share the notice_content id, so the text must contain the new-version
		// string.
		Dialog dialog = dialogWith(R.id.com_meldenia_notice_content);
		if (dialog == null) {
			return null;
		}
		String text = ((TextView) dialog.findViewById(R.id.com_meldenia_notice_content)).getText().toString();
		return text.contains(activity.getString(R.string.com_meldenia_new_version_available)) ? dialog : null;
	}

	static JSONObject version(String valid) throws Exception {
		return new JSONObject().put("game_id", "meldenia_demo").put("active", "1")
				.put("announcement_url", "http://127.0.0.1:18765/notice.html")
				.put("store_url", "market://details?id=demo").put("valid", new JSONArray(valid));
	}

	/**
	 * Dates are whole UTC days offset from now; startDays -3 gives now - 259,200,000 ms, and the L
	 * suffix keeps the product from overflowing int.
	 */
	static JSONObject notice(int startDays, int endDays) throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		day.setTimeZone(TimeZone.getTimeZone("UTC"));
		long now = System.currentTimeMillis();
		return new JSONObject().put("game_id", "meldenia_demo").put("active", "1").put("time_zone", "UTC")
				.put("announcement_url", "http://127.0.0.1:18765/notice.html")
				.put("start_date", day.format(new Date(now + startDays * 86400000L)))
				.put("end_date", day.format(new Date(now + endDays * 86400000L)));
	}
}
