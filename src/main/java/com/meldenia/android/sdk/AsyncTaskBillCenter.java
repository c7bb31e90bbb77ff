/*
 * Starts a purchase by fetching the product's payment channels from the server. If one of the
 * channels is Google Play, it passes the purchase to service.billGoogleIAB with that channel's
 * currency. doInBackground stores the server, role, product and extra-data arguments in fields,
 * because onPostExecute needs them after the HTTP call returns. Every failure reports on message
 * 185, with code 1 on cancellation and code 2 otherwise. A successful hand-off sends no message
 * from here.
 */
package com.meldenia.android.sdk;

import com.meldenia.android.sdk.internal.BillType;
import com.meldenia.android.sdk.internal.Http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同步购买商品产品列表工具代码
 * 
 * */

public class AsyncTaskBillCenter extends AsyncTaskBasement{
	String serverId;
	String gameRoleId;
	String productId;
	String extraData;
	
	protected AsyncTaskBillCenter(UzoneService service) {
		super(service);
	}

	@Override
	protected String doInBackground(Object... params) {
		// params[2] to params[5] are the purchase context; params[0] and params[1] are the URL and
		// body, as in the other tasks.
		serverId = params[2] + "";
		gameRoleId = params[3] + "";
		productId = params[4] + "";
		extraData = params[5] + "";

		try {
			return Http.http_post(params[0] + "", params[1] + "");
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}

	
	
	@Override
	protected void onCancelled() {
		dismissProgressDialog();
		Result result = new Result(1, null,
				null, "");
		uiHandler.sendMessage(uiHandler.obtainMessage(
				185, result));
	}

	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
	}

	/**
	 * 解析产品列表，按支付渠道收集计费类型及其货币。
	 * */
	@Override
	protected void onPostExecute(String result) {
		dismissProgressDialog(); 
		try{
			JSONObject jObj = new JSONObject(result);
			JSONArray jarray = jObj.getJSONObject("returnObjs")
					.getJSONArray("productList");
			List<String> products = new ArrayList<String>();
			List<BillType> billTypes = new ArrayList<BillType>();
			Map<BillType, String> currencies = new HashMap<BillType, String>();
			for (int i = 0; i < jarray.length(); i++) {
				// Each product is parsed in its own try, so one malformed entry is skipped without
				// losing the rest of the list.
				try {
					JSONObject jsonObj = jarray.getJSONObject(i);
					int pay_channel_type = jsonObj.optInt("pay_channel_type");
					String product_currency = jsonObj.optString("product_currency");
					// optInt gives 0 when the field is missing. The int is turned back into text
					// only to pass through getBillType, which maps 0 to null.
					BillType billType = getBillType(""+pay_channel_type);
					// Only the first product of each channel is kept, so its currency wins:
					// GoogleIAB entries in USD and then EUR give currencies {GoogleIAB: USD}. For
					// an unknown channel billType is null, billType.name() throws, and the inner
					// catch skips that entry.
					if(!billTypes.contains(billType)) {
						products.add(billType.name());
						billTypes.add(billType);
						currencies.put(billType, product_currency);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} //end for
			// the Google Play channel is bought through Google Play in that channel's currency
			if (billTypes.contains(BillType.GoogleIAB)) {
				service.billGoogleIAB(serverId, gameRoleId, productId, currencies.get(BillType.GoogleIAB), extraData);
			} else {
				uiHandler.sendMessage(uiHandler.obtainMessage(185, new Result(2, "No pay channel for " + productId, null, "")));
			}
		}catch (Exception e) {
			e.printStackTrace();
			// A top-level parse failure reaches the caller on message 185 with code 2, as an answer
			// without a known channel does.
			uiHandler.sendMessage(uiHandler.obtainMessage(185, 
					new Result(2, "error:" + e.getMessage(), null, "")));
		}
	}
	
	private BillType getBillType(String type){
		BillType result = null;
		// Non-numeric input returns null before the switch. Only channel type 1 maps to a
		// BillType; every other number also yields null.
		int pay_channel_type = -1;
		try {
			pay_channel_type = Integer.parseInt(type);
		} catch (Exception e) {
			return result;
		}
		
		switch (pay_channel_type) {
		case 1:
			result = BillType.GoogleIAB;
			break;
		}
		return result;
	}

	@Override
	protected void onPreExecute() {
		showProgressDialog();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

}
