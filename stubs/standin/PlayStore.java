/*
 * Stand-in for the Play Store app's billing service (API 3, in-app items). It answers unpaid:
 * nothing is owned and no purchase completes until a test's own call pays for the item that the
 * buy intent asked for; the purchase data is then signed with the private key the test gave.
 */
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlayStore extends IInAppBillingService.Stub {
	public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	final Context mContext;
	final PrivateKey mKey;
	/** Owned purchases by token: purchase data and its signature. */
	final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	String pendingSku, pendingPayload, pendingPackage;
	int orders;

	public PlayStore(Context context, PrivateKey key) {
		mContext = context;
		mKey = key;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Subscriptions get 3 (billing unavailable), unlike the Play Store, which supports them.
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle bundle = new Bundle();
		if (ownedSku(sku) != null) {
			bundle.putInt("RESPONSE_CODE", 7);
			return bundle;
		}
		pendingSku = sku;
		pendingPayload = developerPayload;
		pendingPackage = packageName;
		Intent buy = new Intent(ACTION_PURCHASE).putExtra("sku", sku);
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buy, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			skus.add(purchase[2]);
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) == null ? 8 : 0;
	}

	/**
	 * The player pays for the item of the last buy intent: it is owned from now on, and the
	 * returned Intent is what the purchase screen hands back with RESULT_OK.
	 */
	public synchronized Intent pay() throws Exception {
		String token = "token-" + (++orders);
		JSONObject data = new JSONObject().put("orderId", "GPA.0000-" + orders).put("packageName", pendingPackage)
				.put("productId", pendingSku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", pendingPayload).put("purchaseToken", token);
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(mKey);
		signer.update(data.toString().getBytes("UTF-8"));
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		owned.put(token, new String[] { data.toString(), signature, pendingSku });
		pendingSku = null;
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data.toString())
				.putExtra("INAPP_DATA_SIGNATURE", signature);
	}

	/**
	 * The player leaves the purchase screen without paying.
	 */
	public synchronized Intent cancel() {
		pendingSku = null;
		return new Intent().putExtra("RESPONSE_CODE", 1);
	}

	public synchronized String ownedSku(String sku) {
		for (String[] purchase : owned.values()) {
			if (purchase[2].equals(sku)) {
				return purchase[0];
			}
		}
		return null;
	}
}
