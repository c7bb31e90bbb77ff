/*
 * Posts an account-linking request off the UI thread and reports the outcome to the service's
 * handler as message 1824. doInBackground returns either the HTTP response text or, if the post
 * throws, the exception message. onPostExecute therefore has to accept any string: one that does
 * not parse as JSON lands in the catch and is reported with code 2, the same code as a refusal
 * from the server. The loading dialog is shown in onPreExecute and dismissed both on completion
 * and on cancellation.
 */
package com.meldenia.android.sdk;

import com.meldenia.android.sdk.android.StringUtils;
import com.meldenia.android.sdk.internal.Http;

import org.json.JSONObject;

/**
 * 账号关联异步任务，结果通过 uiHandler 发送。
 * */

public class AsyncTaskAccountBinding extends AsyncTaskBasement {

	protected AsyncTaskAccountBinding(UzoneService uzoneService) {
		super(uzoneService);
	}

	@Override
	protected String doInBackground(Object... params) {
		try {
			// params[0] is the URL and params[1] the request body; concatenating with "" turns a
			// null argument into the text "null" instead of throwing.
			return Http.http_post("" + params[0], params[1]
					+ "");
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}

	@Override
	protected void onCancelled() {
		dismissProgressDialog();
	}

	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
	}

	@Override
	protected void onPostExecute(String result) {
		dismissProgressDialog();
		JSONObject jObj;
		try {
			jObj = new JSONObject(result);
			
			// Only a returnCode of "0" counts as success and yields code 0 with no payload; any
			// other code yields code 2, and a missing returnCode makes getString throw into the
			// catch.
			if (jObj.getString("returnCode").equals("0")) {
				Result resultForm = new Result(
						0, null, null,
						"");
				uiHandler.sendMessage(uiHandler.obtainMessage(
						1824, resultForm));
				return;
			} else {
				String toastString = null;
				if (StringUtils.isEmpty(null)) {
					toastString = mActivity
							.getString(R.string.com_meldenia_account_linking_failed);
				}
				Result resultForm = new Result(
						2, toastString, null, "");
				uiHandler.sendMessage(uiHandler.obtainMessage(
						1824, resultForm));
				
			}
		} catch (Exception e) {
			String errMsg = null;
			if (StringUtils.isEmpty(errMsg)) {
				errMsg = mActivity
						.getString(R.string.com_meldenia_account_linking_failed);
			}
			Result resultForm = new Result(
					2, errMsg, null, "");
			uiHandler.sendMessage(uiHandler.obtainMessage(
					1824, resultForm));
		}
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
