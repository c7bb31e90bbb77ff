/*
 * Holds the SDK's settings as one JSON object. The object is loaded from the application's shared
 * preferences when the holder is built, changed in memory by put, and written back as one string
 * by commit. single keeps one holder per application context. The typed getters read keys named
 * after Config constants and fall back to empty strings, false or empty arrays when a key is
 * absent.
 */
package com.meldenia.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldenia.android.sdk.internal.Config;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's configuration, one per application: the keys of {@link Config} in one JSONObject,
 * persisted in the application's shared preferences by {@link #commit()}.
 */
public class UzonePreferences {
	static UzonePreferences single;

	Context mContext;
	SharedPreferences mPrefer;
	/**
	 * The values by key name.
	 */
	public JSONObject config;

	/**
	 * Synchronized so that concurrent first calls share one holder. A different application
	 * context replaces the holder, which then reloads from that context's preferences.
	 */
	public static synchronized UzonePreferences single(Context context) {
		Context app = context.getApplicationContext();
		if (single == null || single.mContext != app) {
			single = new UzonePreferences(app);
		}
		return single;
	}

	UzonePreferences(Context app) {
		mContext = app;
		mPrefer = app.getSharedPreferences("meldenia_config", Context.MODE_PRIVATE);
		// Stored text that does not parse as JSON is discarded, and the settings start empty
		// instead of construction failing.
		try {
			config = new JSONObject(mPrefer.getString("config", "{}"));
		} catch (Exception e) {
			config = new JSONObject();
		}
	}

	/**
	 * Changes memory only; nothing reaches storage until commit. JSONObject.put throws for
	 * non-finite numbers, so callers must handle the exception, and a null value removes the key.
	 */
	public void put(Config key, Object value) throws Exception {
		config.put(key.name(), value);
	}

	public void commit() {
		// commit writes synchronously on the calling thread, so the whole object is saved before
		// this returns.
		mPrefer.edit().putString("config", config.toString()).commit();
	}

	public Object opt(Config key) {
		return config.opt(key.name());
	}

	public String optString(Config key) {
		// Returns an empty string for a missing key; a value that is not a string is converted to
		// its text.
		return config.optString(key.name());
	}

	public String optString(Config key, String fallback) {
		return config.optString(key.name(), fallback);
	}

	public boolean optBoolean(Config key) {
		return config.optBoolean(key.name());
	}

	public boolean optBoolean(Config key, boolean fallback) {
		return config.optBoolean(key.name(), fallback);
	}

	public JSONArray optJSONArray(Config key) {
		return config.optJSONArray(key.name());
	}

	/**
	 * A missing key, or a value that is not an array, yields a zero-length array. Elements are
	 * converted to text, so ["a",1] becomes {"a","1"}.
	 */
	String[] optStrings(Config key) {
		JSONArray array = optJSONArray(key);
		String[] strings = new String[array == null ? 0 : array.length()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = array.optString(i);
		}
		return strings;
	}

	public boolean isDebug() {
		return optBoolean(Config.MODE_DEBUG);
	}

	public String getAppCDNPath() {
		return optString(Config.APP_CDN_PATH);
	}

	public String getFacebookAppId() {
		return optString(Config.FACEBOOK_APP_ID);
	}

	public String getFacebookAppLink() {
		return optString(Config.FACEBOOK_APP_LINK);
	}

	public boolean isFacebookLoginEnabled() {
		return optBoolean(Config.FACEBOOK_LOGIN_ENABLED);
	}

	public boolean isFacebookShareEnabled() {
		return optBoolean(Config.FACEBOOK_SHARE_ENABLED);
	}

	public boolean isFacebookAppEventEnabled() {
		return optBoolean(Config.FACEBOOK_APP_EVENT_ENABLED);
	}

	public boolean isGoogleLoginEnabled() {
		return optBoolean(Config.GOOGLE_LOGIN_ENABLED);
	}

	public boolean isGooglePlayGameEnabled() {
		return optBoolean(Config.GOOGLE_PLAY_GAME_ENABLED);
	}

	/**
	 * Unlike put, this persists the change at once; a failure is only printed.
	 */
	public void setGooglePlayGameEnabled(boolean enabled) {
		try {
			put(Config.GOOGLE_PLAY_GAME_ENABLED, enabled);
			commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isGooglePlayIABEnabled() {
		return optBoolean(Config.GOOGLE_PLAY_IAB_ENABLED);
	}

	public String getGooglePlayIABRSAKey() {
		return optString(Config.GOOGLE_PLAY_IAB_RSA_KEY);
	}

	public boolean isAdjustEnabled() {
		return optBoolean(Config.ADJUST_ENABLED);
	}

	public String getAdjustAppToken() {
		return optString(Config.ADJUST_APP_TOKEN);
	}

	public String getAdjustEnvironment() {
		return optString(Config.ADJUST_ENVIRONMENT);
	}

	public boolean isAdjustEventsEnabled() {
		return optBoolean(Config.ADJUST_EVENTS_ENABLED);
	}

	public String[] getAdjustEventTokens() {
		return optStrings(Config.ADJUST_EVENT_TOKENS);
	}

	public boolean isAppsFlyerEnabled() {
		return optBoolean(Config.APPSFLYER_ENABLED);
	}

	public String getAppsFlyerDev() {
		return optString(Config.APPSFLYER_DEV_KEY);
	}

	public boolean isFlurryEnabled() {
		return optBoolean(Config.FLURRY_ENABLED);
	}

	public String getFlurryApiKey() {
		return optString(Config.FLURRY_API_KEY);
	}

	public boolean isTapjoyEnabled() {
		return optBoolean(Config.TAPJOY_ENABLED);
	}

	public String getTapjoyAppId() {
		return optString(Config.TAPJOY_APP_ID);
	}

	public String getTapjoyAppSecretKey() {
		return optString(Config.TAPJOY_APP_SECRET_KEY);
	}

	public boolean isTapjoyPPEEnabled() {
		return optBoolean(Config.TAPJOY_PPE_ENABLED);
	}

	public String[] getTapjoyPPEIDs() {
		return optStrings(Config.TAPJOY_PPE_IDS);
	}

	public boolean isInMobiEnabled() {
		return optBoolean(Config.INMOBI_ENABLED);
	}

	public String getInMobiPropertyId() {
		return optString(Config.INMOBI_PROPERTY_ID);
	}

	public String getAdColonyAppId() {
		return optString(Config.ADCOLONY_APP_ID);
	}

	public String[] getAdColonyV4VCAdZones() {
		return optStrings(Config.ADCOLONY_V4VC_AD_ZONES);
	}
}
