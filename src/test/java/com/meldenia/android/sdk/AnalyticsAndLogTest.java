package com.meldenia.android.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.meldenia.android.sdk.internal.AnalysisType;
import com.meldenia.android.sdk.internal.Config;
import com.meldenia.android.sdk.internal.Http;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import standin.FacebookGraph;

public class AnalyticsAndLogTest extends SdkTestBase {
	@Test
	public void tracksEveryEventIntoTheSdksOnTheBuildPath() throws Exception {
		final FacebookGraph graph = FacebookGraph.install();
		start();
		UzonePreferences config = UzoneService.mConfig;
		config.put(Config.ADJUST_ENABLED, true);
		config.put(Config.ADJUST_APP_TOKEN, "abcdefghijkl");
		config.put(Config.ADJUST_ENVIRONMENT, "sandbox");
		config.put(Config.ADJUST_EVENTS_ENABLED, true);
		JSONArray tokens = new JSONArray().put("11111111111111111111");
		for (int i = 1; i < 20; i++) {
			tokens.put("tok" + i);
		}
		config.put(Config.ADJUST_EVENT_TOKENS, tokens);
		config.put(Config.APPSFLYER_ENABLED, true);
		config.put(Config.APPSFLYER_DEV_KEY, "devkey");
		config.put(Config.FACEBOOK_APP_EVENT_ENABLED, true);
		config.put(Config.FLURRY_ENABLED, true);
		config.put(Config.TAPJOY_ENABLED, true);
		config.put(Config.INMOBI_ENABLED, true);
		AnalyticsManager.mAnalyticsManager = null;

		AnalyticsManager analytics = sdk.getAnalyticsManager(activity);
		assertNotNull(analytics.AdjustC);
		assertNotNull(analytics.AppEventsLoggerC);
		assertNull(analytics.FlurryAgentC);
		assertNull(analytics.TapjoyConnectC);
		assertNull(analytics.InMobiC);

		analytics.onResume(activity);
		for (AnalysisType type : AnalysisType.values()) {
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
		((com.facebook.AppEventsLogger) analytics.mFacebookAppEventsLogger).flush();
		await("app events", new Callable<Boolean>() {
			public Boolean call() {
				return graph.appEvents.toString().contains("custom");
			}
		});
		assertTrue(graph.appEvents.toString().contains(AnalysisType.MELDENIA_PlaceOrder.name()));
		AnalyticsManager.mAnalyticsManager = null;
	}

	@Test
	public void debugModeWritesTheLogOnExternalStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		File log = new File(Environment.getExternalStorageDirectory(), "PassportLog.log");
		PassportLog.logWriter = null;
		UzoneService.mConfig.put(Config.MODE_DEBUG, true);
		PassportLog.debug("T", "first line");
		PassportLog.logWriter.close();
		PassportLog.logWriter = null;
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
