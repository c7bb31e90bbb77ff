/*
 * Checks that AnalyticsManager passes events to the analytics SDKs switched on in the config, and
 * that PassportLog writes to a file on external storage only while debug mode is on. The analytics
 * test enables services in UzoneService.mConfig and rebuilds the manager. It then collects Adjust
 * event tokens through a replacement package handler and Facebook app events through a local
 * FacebookGraph. The log test toggles MODE_DEBUG between calls and reads the log file back.
 */
package com.meldenia.android.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IActivityHandler;
import com.adjust.sdk.IPackageHandler;
import com.adjust.sdk.ResponseData;
import com.adjust.sdk.SessionParameters;
import com.meldenia.android.sdk.internal.AnalysisType;
import com.meldenia.android.sdk.internal.Config;
import com.meldenia.android.sdk.internal.Http;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.FacebookGraph;

public class AnalyticsAndLogTest extends SdkTestBase {
	@Test
	public void tracksEveryEventIntoTheSdksOnTheBuildPath() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		final FacebookGraph graph = FacebookGraph.install();
		start();
		UzonePreferences config = UzoneService.mConfig;
		config.put(Config.ADJUST_ENABLED, true);
		config.put(Config.ADJUST_APP_TOKEN, "abcdefghijkl");
		config.put(Config.ADJUST_ENVIRONMENT, "sandbox");
		config.put(Config.ADJUST_EVENTS_ENABLED, true);
		// The first token is followed by tok001 to tok019. Because i starts at 1, expected.get(i -
		// 1) is the token just made, and only these 19 are awaited.
		JSONArray tokens = new JSONArray().put("11111111111111111111");
		final List<String> expected = new ArrayList<String>();
		for (int i = 1; i < 20; i++) {
			expected.add(String.format("tok%03d", i));
			tokens.put(expected.get(i - 1));
		}
		config.put(Config.ADJUST_EVENT_TOKENS, tokens);
		config.put(Config.APPSFLYER_ENABLED, true);
		config.put(Config.APPSFLYER_DEV_KEY, "devkey");
		config.put(Config.FACEBOOK_APP_EVENT_ENABLED, true);
		config.put(Config.FLURRY_ENABLED, true);
		config.put(Config.TAPJOY_ENABLED, true);
		config.put(Config.INMOBI_ENABLED, true);
		// Clearing the shared instance makes getAnalyticsManager build one from the config set
		// above. It is cleared again at the end so later tests do not inherit it.
		AnalyticsManager.mAnalyticsManager = null;
		final List<String> adjusted = Collections.synchronizedList(new ArrayList<String>());
		// Records each event_token that Adjust queues, instead of sending anything.
		AdjustFactory.setPackageHandler(new IPackageHandler() {
			public void init(IActivityHandler activityHandler, Context context, boolean startsSending) {
			}

			public void addPackage(ActivityPackage activityPackage) {
				adjusted.add(activityPackage.getParameters().get("event_token"));
			}

			public void sendFirstPackage() {
			}

			public void sendNextPackage(ResponseData responseData) {
			}

			public void closeFirstPackage(ResponseData responseData, ActivityPackage activityPackage) {
			}

			public void pauseSending() {
			}

			public void resumeSending() {
			}

			public void updatePackages(SessionParameters sessionParameters) {
			}

			public void teardown(boolean deleteState) {
			}
		});

		AnalyticsManager analytics = sdk.getAnalyticsManager(activity);
		assertNotNull(analytics.AdjustC);
		assertNotNull(analytics.AppEventsLoggerC);
		// Flurry, Tapjoy and InMobi are enabled but expected null, because only SDKs on the build
		// path are loaded.
		assertNull(analytics.FlurryAgentC);
		assertNull(analytics.TapjoyConnectC);
		assertNull(analytics.InMobiC);

		analytics.onResume(activity);
		for (AnalysisType type : AnalysisType.values()) {
			// Purchase takes an amount and tutorial steps take a name and a count; the rest are
			// tracked with one string value.
			switch (type) {
			case MELDENIA_Purchase:
				analytics.doTrack(type, 4.99);
				break;
			case MELDENIA_Tutorial_steps:
				analytics.doTrack(type, "step", 3);
				break;
			default:
				analytics.doTrack(type, "value");
			}
			analytics.doPPA(type);
		}
		analytics.track("custom");
		analytics.onPause(activity);
		final com.facebook.AppEventsLogger logger = (com.facebook.AppEventsLogger) analytics.mFacebookAppEventsLogger;
		await("app events", new Callable<Boolean>() {
			public Boolean call() {
				// The logger queues each event on a pool thread, so a single flush can run first.
				logger.flush();
				return graph.appEvents.toString().contains("custom");
			}
		});
		await("adjust events", new Callable<Boolean>() {
			public Boolean call() {
				return adjusted.containsAll(expected);
			}
		});
		// A purchase is expected under Facebook's fb_mobile_purchase name.
		for (String event : new String[] { AnalysisType.MELDENIA_PlaceOrder.name(), "fb_mobile_purchase",
				AnalysisType.MELDENIA_AssetsDownload.name(), AnalysisType.MELDENIA_Level5.name() }) {
			assertTrue(event, graph.appEvents.toString().contains(event));
		}
		AnalyticsManager.mAnalyticsManager = null;
	}

	@Test
	public void debugModeWritesTheLogOnExternalStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		// The log file sits at the root of external storage, which must be reported as mounted
		// first.
		File log = new File(Environment.getExternalStorageDirectory(), "PassportLog.log");
		PassportLog.logWriter = null;
		UzoneService.mConfig.put(Config.MODE_DEBUG, true);
		PassportLog.debug("T", "first line");
		// Closing and clearing the writer makes the next debug call reopen the file. The first
		// line still being there after reopening shows that the writer appends.
		PassportLog.logWriter.close();
		PassportLog.logWriter = null;
		// With debug off, the quiet line must not reach the file.
		UzoneService.mConfig.put(Config.MODE_DEBUG, false);
		PassportLog.debug("T", "quiet line");
		UzoneService.mConfig.put(Config.MODE_DEBUG, true);
		PassportLog.debug("T", "second line");
		String text = Http.readFile(log);
		assertTrue(text, text.contains("first line") && text.contains("second line"));
		assertFalse(text.contains("quiet line"));
		PassportLog.logWriter.close();
		PassportLog.logWriter = null;
		UzoneService.mConfig.put(Config.MODE_DEBUG, false);
	}
}
