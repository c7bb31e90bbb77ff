/*
 * Wraps the Google Play billing service. startSetup binds to the service and checks API 3 support.
 * After that, launchPurchaseFlow and handleActivityResult carry one purchase through the Play
 * screen, while queryInventoryAsync and consumeAsync run service calls on worker threads. Every
 * call after setup needs the bound service, which is shared state. A single mAsyncInProgress flag
 * allows one asynchronous operation at a time and throws when a second one starts. Results from
 * the service and from the helper's own checks are wrapped in IabResult, with helper codes at or
 * below -1000 kept apart from the service's codes.
 */
package com.meldenia.android.sdk.iabutil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Google Play billing service (API 3): setup, the owned purchases, the purchase
 * flow and consumption. Every purchase the service reports is checked against the game's RSA key.
 * Listeners are called on the thread that created the helper.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * Helper codes start below this base, so getResponseDesc can tell them apart from the
	 * service's non-negative codes.
	 */
	public static final int IABHELPER_ERROR_BASE = -1000;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	/**
	 * Each entry is a code, a colon and a text; getResponseDesc matches on the code prefix.
	 */
	static final String[] RESPONSE_DESC = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
			+ "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
	static final String[] HELPER_DESC = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
			+ "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
			+ "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error").split("/");

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog;
	/**
	 * Set by flagStartAsync and cleared by flagEndAsync. For a purchase, it stays set until
	 * handleActivityResult runs.
	 */
	boolean mAsyncInProgress;
	Handler mHandler;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * The request code of the purchase in flight, matched by handleActivityResult.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		mContext = context.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
		// Results posted through this handler reach the thread that built the helper if that
		// thread has a looper, and the main thread otherwise.
		mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When no Play Store billing service resolves, setup fails at once on the caller's thread
		// with code 3, and nothing is bound.
		if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
			return;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// Asks about version 3 of the API for in-app items. A call that throws becomes
					// the helper's remote-exception code.
					response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				listener.onIabSetupFinished(new IabResult(response,
						response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// With the service cleared, launchPurchaseFlow, queryInventoryAsync and consume
				// each catch the resulting exception and report an error result.
				mService = null;
			}
		};
		mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public void dispose() {
		// Unbinds only once the connection has delivered a service. Either way, all references are
		// dropped, so the helper must be set up again before reuse.
		if (mServiceConn != null && mService != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Ends the asynchronous operation in progress, so that another may start.
	 */
	public void flagEndAsync() {
		mAsyncInProgress = false;
	}

	void flagStartAsync(String operation) {
		if (mAsyncInProgress) {
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation is in progress.");
		}
		mAsyncInProgress = true;
	}

	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Throws IllegalStateException if another operation is still flagged, before any service
		// call is made.
		flagStartAsync("launchPurchaseFlow");
		IabResult result;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, itemType, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(response, "Unable to buy item");
			} else {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
				// Kept so that handleActivityResult can recognise the Play screen's reply and find
				// the listener.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				// On this path the async flag stays set; only handleActivityResult clears it.
				return;
			}
		} catch (Exception e) {
			logDebug("launchPurchaseFlow: " + e);
			// Any exception, including a null service before setup, is reported as a failed intent
			// send.
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		}
		// Cleared before the listener runs, so the listener may start another operation.
		flagEndAsync();
		listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Hands the purchase screen's result to the purchase listener. Returns false when the request
	 * code is not the purchase flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false tells the caller that the result belongs to another request.
		if (requestCode != mRequestCode) {
			return false;
		}
		flagEndAsync();
		// The listener is taken and cleared first, so a reply is delivered at most once.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		if (listener == null) {
			return true;
		}
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing RESPONSE_CODE counts as OK; see getResponseCode.
		int response = getResponseCode(data.getExtras());
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		// The checks run in this order. RESULT_OK with service code 0 needs data and a signature,
		// then a successful parse, then a passing signature check. RESULT_OK with any other code
		// reports that code. RESULT_CANCELED reports -1005, and anything else reports -1006.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || signature == null) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			try {
				Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
				// A purchase that fails verification is still passed to the listener, with code
				// -1003, so the caller can see which sku it was.
				if (!verify(purchaseData, signature)) {
					listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
							"Signature verification failed for sku " + purchase.getSku()), purchase);
					return true;
				}
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} catch (Exception e) {
				// Malformed purchase JSON surfaces as a bad response with no purchase.
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchashing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			public void run() {
				// Built even if the query fails, so the listener always gets a non-null inventory,
				// which may hold only the pages read before a failure.
				final Inventory inventory = new Inventory();
				IabResult result;
				try {
					result = new IabResult(queryPurchases(inventory), "Inventory refresh");
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				}
				final IabResult finalResult = result;
				// Cleared on the worker thread before the listener is posted, so another operation
				// may start before the listener runs.
				flagEndAsync();
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener) {
		List<Purchase> purchases = new ArrayList<Purchase>();
		purchases.add(purchase);
		// A one-item list lets both forms share the multi-purchase path; the single listener gets
		// element 0.
		consumeAsync(purchases, listener, null);
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		consumeAsync(purchases, null, listener);
	}

	void consumeAsync(final List<Purchase> purchases, final OnConsumeFinishedListener singleListener,
			final OnConsumeMultiFinishedListener multiListener) {
		flagStartAsync("consume");
		new Thread(new Runnable() {
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				// Purchases are consumed one after another on the worker thread, and the results
				// stay in the same order as the purchases.
				for (Purchase purchase : purchases) {
					results.add(consume(purchase));
				}
				flagEndAsync();
				mHandler.post(new Runnable() {
					public void run() {
						if (singleListener != null) {
							singleListener.onConsumeFinished(purchases.get(0), results.get(0));
						}
						if (multiListener != null) {
							multiListener.onConsumeMultiFinished(purchases, results);
						}
					}
				});
			}
		}).start();
	}

	IabResult consume(Purchase purchase) {
		String token = purchase.getToken();
		// Without a token the service is not called, and the result names the sku instead.
		if (token == null || token.length() == 0) {
			return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
		}
		try {
			int response = mService.consumePurchase(3, mContext.getPackageName(), token);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
			}
			return new IabResult(response, "Error consuming sku " + purchase.getSku());
		} catch (Exception e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
		}
	}

	/**
	 * Adds the owned in-app purchases whose signatures verify; returns the service's response.
	 */
	int queryPurchases(Inventory inventory) throws Exception {
		// The service returns owned items in pages. Each reply's continuation token requests the
		// next page, and an empty or missing token ends the loop.
		String continueToken = null;
		do {
			Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(owned);
			// A failing page stops the query and leaves earlier pages' purchases in the inventory.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			if (purchaseDataList == null || signatureList == null) {
				return IABHELPER_BAD_RESPONSE;
			}
			for (int i = 0; i < purchaseDataList.size(); i++) {
				// Purchases whose signature does not verify are left out of the inventory and only
				// logged.
				if (verify(purchaseDataList.get(i), signatureList.get(i))) {
					inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i)));
				} else {
					logDebug("Purchase signature verification FAILED for " + purchaseDataList.get(i));
				}
			}
			continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
		} while (continueToken != null && continueToken.length() > 0);
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Checks a SHA1withRSA signature of the purchase data against the game's public key.
	 */
	boolean verify(String signedData, String signature) {
		try {
			// The key is decoded on every call. A malformed key or signature makes verify return
			// false rather than throw.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			java.security.Signature sig = java.security.Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			logDebug("verify: " + e);
			return false;
		}
	}

	static int getResponseCode(Bundle bundle) {
		// A missing bundle or missing code is read as OK (0). The code is read through Number, so
		// either an Integer or a Long works.
		Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
		if (code == null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		return ((Number) code).intValue();
	}

	/**
	 * A readable text for a billing service or helper response code.
	 */
	public static String getResponseDesc(int code) {
		// Codes at or below -1000 are looked up in the helper's table and all others in the
		// service's. For example, -1003 yields "-1003:Purchase signature verification failed", and
		// 9 yields "9:Unknown".
		for (String desc : code <= IABHELPER_ERROR_BASE ? HELPER_DESC : RESPONSE_DESC) {
			if (desc.startsWith(code + ":")) {
				return desc;
			}
		}
		return code + ":Unknown";
	}

	void logDebug(String msg) {
		if (mDebugLog) {
			Log.d("IabHelper", msg);
		}
	}
}
