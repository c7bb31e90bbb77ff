/*
 * Keeps owned purchases keyed by sku in insertion order. The list getters return fresh copies, so
 * callers cannot change the map through them.
 */
package com.meldenia.android.sdk.iabutil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases a player owns, by product id.
 */
public class Inventory {
	Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}

	void addPurchase(Purchase purchase) {
		// A second purchase with the same sku replaces the first but keeps its position.
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
