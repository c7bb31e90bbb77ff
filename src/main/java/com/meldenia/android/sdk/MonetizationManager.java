/*
 * Sets up AdColony reward-video zones for a single shared instance and routes show requests by
 * monetization type. The constructor reads the app ID and a zone array from UzonePreferences:
 * entry 0 is a flag string with one character per zone, and each later entry is "id|amount|name".
 * Enabled zone IDs are collected once, while the getters reparse an entry on demand, one index
 * past the flag string.
 */
package com.meldenia.android.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.meldenia.android.sdk.internal.Config;
import com.meldenia.android.sdk.internal.MonetType;
import com.meldenia.android.sdk.model.User;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

// something to handle monetization business 
public class MonetizationManager {
	private static final String TAG = "MonetizationManager";

	String[] mAdcolonyImports = new String[] { 
			"com.jirbo.adcolony.AdColony", // 0
			"com.jirbo.adcolony.AdColonyAd", // 1
			"com.jirbo.adcolony.AdColonyV4VCAd", // 2
			"com.jirbo.adcolony.AdColonyV4VCReward", // 3
			"com.jirbo.adcolony.AdColonyVideoAd", // 4
			"com.jirbo.adcolony.AdColonyAdAvailabilityListener", // 5
			"com.jirbo.adcolony.AdColonyAdListener", // 6
			"com.jirbo.adcolony.AdColonyV4VCListener", // 7
	};
	static MonetizationManager mMonetizationManager = null;
	static UzonePreferences mConfig = null;
	Activity mActivity;
	String mAdcolonyAppId;
	
	String[] mAdcolonyV4VCAdZones = new String[] {};
	List<String> mAdcolonyV4VCAdZonesIDs = new ArrayList<String>();
	Object[] mAdOptions = new Object[] {};
	
	/**
	 * Only the first call builds the instance; later calls return it and ignore act.
	 */
	public static MonetizationManager getInstance(Activity act) {
		PassportLog.debug(TAG, "MonetizationManager.getInstance(activity:" + act + ")!");
		if (mMonetizationManager != null) {
			return mMonetizationManager;
		}
		mMonetizationManager = new MonetizationManager(act);
		return mMonetizationManager;
	}

	MonetizationManager(Activity act) {
		mActivity = act;
		try {
			mConfig = UzonePreferences.single(act);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mAdcolonyAppId = mConfig.getAdColonyAppId();
		mAdcolonyV4VCAdZones = mConfig.getAdColonyV4VCAdZones();
		// entry 0 holds the enabled flags, the zones follow from entry 1
		for (int i = 0; i < mAdcolonyV4VCAdZones.length - 1; i++) {
			if (isV4VCAdZoneEnabled(i)) {
				mAdcolonyV4VCAdZonesIDs.add(getV4VCAdZoneId(i));
			}
		}
	}
	
	public void doShow(String paramString1, String paramString2, String paramString3, MonetType monetType, Bundle extra) {
		if (extra != null) {
			// Both dialogs default to on and the zone index to 0; a null Bundle shows nothing.
			boolean withConfirmationDialog = extra.getBoolean("withConfirmationDialog", true);
			boolean withResultsDialog = extra.getBoolean("withResultsDialog", true);
			int whichAdIndex = extra.getInt("whichAdIndex", 0);
			showMonet(paramString1, paramString2, paramString3, monetType, withConfirmationDialog, withResultsDialog, whichAdIndex);
		}
	}
	
	String getV4VCAdZoneId(int whichAdIndex) {
		String[] zones = mAdcolonyV4VCAdZones;
		try {
			String zone = zones[(whichAdIndex + 1)];
			if (zone.contains("|")) {
				// The pipe is escaped because split takes a regex; "z1|5|coins" yields "z1", and
				// an index past the array yields null through the catch.
				return zone.split("\\|")[0];
			}
			return zone;
		} catch (Exception e) {
			return null;
		}
	}

	int getV4VCAdZoneRewardAmount(int whichAdIndex) {
		String[] zones = mAdcolonyV4VCAdZones;
		try {
			String zone = zones[(whichAdIndex + 1)];
			if (zone.contains("|")) {
				// "z1|5|coins" gives 5; an entry with no pipe, a non-numeric amount or a missing
				// field gives 0.
				String amountStr = zone.split("\\|")[1];
				return Integer.parseInt(amountStr);
			}
			return 0;
		} catch (Exception e) {
			return 0;
		}
	}

	String getV4VCAdZoneRewardName(int whichAdIndex) {
		String[] zones = mAdcolonyV4VCAdZones;
		try {
			String zone = zones[(whichAdIndex + 1)];
			if (zone.contains("|")) {
				// Needs three fields; "z1|5" throws on index 2 and the catch returns null.
				return zone.split("\\|")[2];
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	boolean isAdcolonyAdAvailable = false;

	InvocationHandler invocationHandler = new InvocationHandler() {
		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			PassportLog.debug(TAG, "InvocationHandler.invoke(proxy, " + method + ", "
					+ Arrays.toString(args) + ")");
			if (method.getName().equals("onFinishedTracking")) {
				// Adjust's ResponseData is looked up by name at run time and args[0] is read
				// through reflection, so no compile-time reference to that library is needed.
				Class<?> cls_ResponseData = Class.forName("com.adjust.sdk.ResponseData");
				Object activityKind = cls_ResponseData.getDeclaredMethod("getActivityKind", new Class<?>[0]).invoke(
						args[0], new Object[0]);
				String activityKindString = "" + cls_ResponseData.getDeclaredMethod("getActivityKindString", new Class<?>[0]).invoke(
						args[0], new Object[0]);
				PassportLog.debug(TAG, "AtyKind:" + activityKind + ", AtyKindString:" + activityKindString);
				return null;
			}
			return null;
		}
	};

	boolean isV4VCAdZoneEnabled(int i) {
		try {
			// A flag string shorter than the zone count throws here, and the catch treats that
			// zone as enabled.
			return mAdcolonyV4VCAdZones[0].charAt(i) == '1';
		} catch (Exception e) {
			return true;
		}
	}

	User loadAccount() {

		try {
			// Any failure reading or parsing the stored account JSON falls through to null.
			String json = mConfig.optString(Config.DEFAULT_ACCOUNT);
			return User.parseUser(json);
		} catch (Exception e) {
		}
		return null;
	}

	public void showMonet(String paramString1, String paramString2, String paramString3, MonetType monetType, Object... paramVarArgs) {
		 switch (monetType) {
		   default:
		 }
	}

	public void showMonet(JSONObject args) {
	}

	
}
