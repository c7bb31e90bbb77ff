/*
 * Fetches the accounts linked to the current user and reports their login types as message 1823.
 * Each entry whose login_type equals the service's currentLoginType is passed to
 * service.saveAccount, so this task also writes shared service state before it replies. On success
 * it sends code 0 with the login types of all entries, in response order. Any parse error,
 * including a non-JSON error string from doInBackground, sends code 2 with the exception message.
 */
package com.meldenia.android.sdk;

import com.meldenia.android.sdk.internal.Http;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账号关联列表异步加载类：查询所有关联账号的登录类型，并保存与当前登录类型一致的账号。
 * */
public class AsyncTaskAccountBindingFind extends AsyncTaskBasement {
	public static final String TAG = "AsyncTaskAccountBindingFind";
	
	protected AsyncTaskAccountBindingFind(UzoneService uzoneService) {
		super(uzoneService);
	}

	@Override
	protected String doInBackground(Object... params) {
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
	}

	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
	}

	@Override
	protected void onPostExecute(String result) {
		dismissProgressDialog();
		try {
			List<Integer> bindTypeList = new ArrayList<Integer>();
			JSONObject jObj = new JSONObject(result);
			JSONArray jarray = jObj.getJSONObject("returnObjs").getJSONArray(
					"data");
			for (int i = 0; i < jarray.length(); i++) {
				int type = jarray.getJSONObject(i).getInt("login_type");
				// The type is recorded before the match check, so the list holds every linked type
				// and not only the saved one.
				bindTypeList.add(type);
				// currentLoginType is parsed on each pass. If it is not a decimal integer, the
				// NumberFormatException ends the loop and the catch reports failure, even though
				// earlier entries may already be saved. Example: currentLoginType "3" and data
				// types [1, 3] save the second entry and send the list [1, 3].
				if (type == Integer.parseInt(service.currentLoginType)) {
					PassportLog.debug(TAG, "type:" + type + " service.currentLoginType:" + service.currentLoginType);
					service.saveAccount(jarray.getJSONObject(i).toString());
				}
						
			}
			Result resultForm = new Result(
					0, null, bindTypeList, "");

			uiHandler.sendMessage(uiHandler.obtainMessage(
					1823, resultForm));
		} catch (Exception e) {
			e.printStackTrace();
			Result resultForm = new Result(
					2, e.getMessage(), null, "");
			uiHandler.sendMessage(uiHandler.obtainMessage(
					1823, resultForm));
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
