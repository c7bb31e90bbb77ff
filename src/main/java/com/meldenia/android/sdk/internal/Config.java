package com.meldenia.android.sdk.internal;

import android.content.Context;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * The keys of the SDK's configuration. The game ships them in its asset meldenia/config.json,
 * the config server may override them, and UzonePreferences keeps them.
 */
public enum Config {
	/**
	 * Each constant's name is its key, as in the config server's map, for example AUTH_BASE_URI or
	 * GOOGLE_LOGIN_ENABLED.
	 */
	CONFIG_SOURCE,
	MODE_DEBUG,
	APP_ID,
	APP_RELEASE_CHANNEL,
	APP_CURRENCIES,
	APP_CDN_PATH,
	AUTH_BASE_URI,
	BASE_URI,
	BILL_BASE_URI,
	WEB_BILL_URI,
	VERSION_URI,
	NOTICE_URI,
	CHECKORDER_URL,
	CLIENT,
	LOCALE,
	DEFAULT_CURRENCY,
	GOOGLE_CURRENCY,
	UDID,
	IMEI,
	IMSI,
	CP_ID,
	USER_AGE,
	DEFAULT_ACCOUNT,
	DEFAULT_ACCOUNT_NAME,
	DEFAULT_ACCOUNT_PWD,
	SDK_VERSION,
	FACEBOOK_APP_ID,
	FACEBOOK_APP_LINK,
	FACEBOOK_LOGIN_ENABLED,
	FACEBOOK_SHARE_ENABLED,
	FACEBOOK_APP_EVENT_ENABLED,
	GOOGLE_LOGIN_ENABLED,
	GOOGLE_PLAY_GAME_ENABLED,
	GOOGLE_PLAY_IAB_ENABLED,
	GOOGLE_PLAY_IAB_RSA_KEY,
	ADJUST_ENABLED,
	ADJUST_APP_TOKEN,
	ADJUST_ENVIRONMENT,
	ADJUST_EVENTS_ENABLED,
	ADJUST_EVENT_TOKENS,
	APPSFLYER_ENABLED,
	APPSFLYER_DEV_KEY,
	FLURRY_ENABLED,
	FLURRY_API_KEY,
	TAPJOY_ENABLED,
	TAPJOY_APP_ID,
	TAPJOY_APP_SECRET_KEY,
	TAPJOY_PPE_ENABLED,
	TAPJOY_PPE_IDS,
	INMOBI_ENABLED,
	INMOBI_PROPERTY_ID,
	ADCOLONY_APP_ID,
	ADCOLONY_V4VC_AD_ZONES;

	/**
	 * Reads the game's local configuration from its asset meldenia/config.json.
	 */
	public static JSONObject read_config(Context context) throws Exception {
		// A missing asset throws here, and text that is not a JSON object throws from the
		// JSONObject constructor.
		InputStream in = context.getAssets().open("meldenia/config.json");
		try {
			return new JSONObject(Http.readStream(in));
		} finally {
			// Closed in finally so the asset stream is released even when parsing throws.
			in.close();
		}
	}
}
