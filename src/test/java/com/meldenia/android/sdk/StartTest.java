package com.meldenia.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.meldenia.android.sdk.internal.AuthType;
import com.meldenia.android.sdk.internal.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsFromTheAssetConfigAndShowsTheLoginCenter() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UzoneService sdk = new UzoneService(activity, null);
		sdk.setCallback(activity, sdk.new Callback() {
		});
		assertEquals("meldenia_demo", UzoneService.mConfig.optString(Config.APP_ID));
		assertEquals("Local", UzoneService.mConfig.optString(Config.CONFIG_SOURCE));

		sdk.doAuth(null, null, null, null, AuthType.AuthCenter);

		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		for (int id : new int[] { R.id.com_meldenia_login_google, R.id.com_meldenia_login_facebook,
				R.id.com_meldenia_login_guest, R.id.com_meldenia_login_signin, R.id.com_meldenia_login_reg }) {
			assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
		}
	}
}
