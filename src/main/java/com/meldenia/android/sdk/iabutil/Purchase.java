/*
 * Holds one purchase as the billing service reports it. The JSON constructor fills the item type,
 * order id, sku, payload and token from the service's purchase text and keeps that text and the
 * signature. It leaves the order fields null for the setters to fill, and the copy constructor
 * duplicates a purchase field by field.
 */
package com.meldenia.android.sdk.iabutil;

import org.json.JSONObject;

/**
 * A Google Play purchase as the billing service reports it, with the order's fields that the SDK
 * sends in its developer payload (server, source, role, currency, cparam, game).
 */
public class Purchase {
	String mItemType;
	String mOrderId;
	String mSku;
	String mDeveloperPayload;
	String mToken;
	String mOriginalJson;
	String mSignature;

	String mGName;
	String mServerId;
	String mSource;
	String mUID;
	String mCurrency;
	String mCparam;

	public Purchase() {
	}

	/**
	 * Copies every field by reference. Strings are immutable, so the copy and the original can be
	 * changed independently through the setters.
	 */
	public Purchase(Purchase purchase) {
		mItemType = purchase.mItemType;
		mOrderId = purchase.mOrderId;
		mSku = purchase.mSku;
		mDeveloperPayload = purchase.mDeveloperPayload;
		mToken = purchase.mToken;
		mOriginalJson = purchase.mOriginalJson;
		mSignature = purchase.mSignature;
		mGName = purchase.mGName;
		mServerId = purchase.mServerId;
		mSource = purchase.mSource;
		mUID = purchase.mUID;
		mCurrency = purchase.mCurrency;
		mCparam = purchase.mCparam;
	}

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws Exception {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		// Malformed JSON throws here, which the billing helper reports as a bad response.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// optString yields an empty string for a missing key, so these fields are never null after
		// parsing.
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		// token is preferred, and purchaseToken is used when it is absent; for example
		// {"productId":"gem","purchaseToken":"t"} gives the token "t".
		mToken = o.optString("token", o.optString("purchaseToken"));
		mSignature = signature;
	}

	public String getItemType() {
		return mItemType;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public void setSku(String sku) {
		mSku = sku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public void setmGName(String gName) {
		mGName = gName;
	}

	public String getServerId() {
		return mServerId;
	}

	public void setServerId(String serverId) {
		mServerId = serverId;
	}

	public String getSource() {
		return mSource;
	}

	public void setSource(String source) {
		mSource = source;
	}

	public String getUID() {
		return mUID;
	}

	public void setUID(String uid) {
		mUID = uid;
	}

	public String getCurrency() {
		return mCurrency;
	}

	public void setCurrency(String currency) {
		mCurrency = currency;
	}

	public String getCparam() {
		return mCparam;
	}

	public void setCparam(String cparam) {
		mCparam = cparam;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
