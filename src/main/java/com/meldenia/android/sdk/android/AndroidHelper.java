/*
 * Static helpers that read device identifiers, package facts and display state. They also manage
 * one shared progress dialog and a cached Google advertising id. The dialog and the id live in
 * static fields, so every caller in the process sees the same dialog and the value fetched by the
 * last finished init_gpsad_id thread.
 */
package com.meldenia.android.sdk.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * Device facts and small UI helpers.
 */
public class AndroidHelper {
	static ProgressDialog progressDialog;
	static String googleAdvertisingID;

	public static void showProgressDialog(Context context, String message) {
		// Any earlier dialog is closed first, so it is not left on screen untracked.
		dismissProgressDialog();
		try {
			progressDialog = ProgressDialog.show(context, null, message);
		} catch (Exception e) {
			progressDialog = null;
		}
	}

	public static void dismissProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
		// Cleared even when dismiss throws, so a broken dialog is never kept.
		progressDialog = null;
	}

	public static boolean isProgressDialogShowing() {
		return progressDialog != null && progressDialog.isShowing();
	}

	public static void Toast(Context context, int resId) {
		android.widget.Toast.makeText(context, resId, android.widget.Toast.LENGTH_LONG).show();
	}

	public static String getImei(Context context) {
		try {
			// A missing service, or any exception the service throws, yields null.
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getIMSI(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getSimOperator(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * A UUID for this installation, made once from the Android id (or at random without one) and
	 * kept.
	 */
	public static String getAndroidUUID(Context context) {
		SharedPreferences prefer = context.getSharedPreferences("meldenia_device", Context.MODE_PRIVATE);
		// The first call derives the id and stores it. Later calls return the stored value even if
		// the Android id changes.
		String uuid = prefer.getString("uuid", null);
		if (StringUtils.isEmpty(uuid)) {
			String androidId = getAndroidID(context);
			// nameUUIDFromBytes gives a name-based UUID, so the same Android id always maps to the
			// same UUID. Without an Android id, a random UUID is used, and only the stored copy
			// keeps it stable.
			uuid = (StringUtils.isEmpty(androidId) ? UUID.randomUUID()
					: UUID.nameUUIDFromBytes(androidId.getBytes())).toString();
			prefer.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	public static String getExtraSDRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The app's signing key hash as Facebook expects it: SHA-1, Base64.
	 */
	public static String getKeyHash(Context context) {
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			// The name SHA selects SHA-1. Only the first signing certificate is hashed, and any
			// failure returns an empty string.
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(signatures[0].toByteArray());
			return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isLandscape(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isFullScreen(Activity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	public static void hideTitleBar(Activity activity) {
		// requestWindowFeature must run before the activity's content is set, so these helpers
		// belong before setContentView.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static void setFullScreen(Activity activity) {
		hideTitleBar(activity);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Fetches the Google advertising id off the main thread, as Play services requires.
	 */
	public static void init_gpsad_id(final Activity activity) {
		// The thread holds only the application context, not the activity.
		final Context context = activity.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Written from the background thread. A failure leaves the earlier value,
					// which is null on first use.
					googleAdvertisingID = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Returns the cached value, which is null until the fetch thread finishes; the context is not
	 * read.
	 */
	public static String getGoogleAdvertisingID(Context context) {
		return googleAdvertisingID;
	}
}
