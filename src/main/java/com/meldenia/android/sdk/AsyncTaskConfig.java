/*
 * Downloads all configuration entries in one request and flattens them into a single JSONObject,
 * delivered on message 181 with code 0. The server's returnObjs array of apk_key/apk_value pairs
 * becomes a key-to-value object, and the object is then tagged with CONFIG_SOURCE set to "Server".
 * Any parse failure sends code 2 with the exception message. No loading dialog is shown, because
 * onPreExecute is empty.
 */
package com.meldenia.android.sdk;

import com.meldenia.android.sdk.internal.Config;
import com.meldenia.android.sdk.internal.Http;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从服务器一次读取所有配置项
 * */

public class AsyncTaskConfig extends AsyncTaskBasement {

	protected AsyncTaskConfig(UzoneService service) {
		super(service);
	}

	@Override
	protected String doInBackground(Object... params) {
		try {
			return Http.http_post("" + params[0], "" + params[1]);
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

	/**
	 * 返回：Result,成功后 result.result 为读出来的所有配置
	 * 失败后 result.message 为读出来的异常
	 * */
	@Override
	protected void onPostExecute(String result) {
		dismissProgressDialog();
		
		try {
			// returnObjs 为 apk_key / apk_value 键值对数组
			JSONArray jarray = new JSONObject(result).getJSONArray("returnObjs");
			JSONObject newjsonObject = new JSONObject();
			// When an apk_key repeats, the later pair overwrites the earlier one. opt returns null
			// for a missing apk_value, and put with a null value removes that key.
			for(int  i = 0;i <jarray.length();i ++){
				JSONObject object = jarray.getJSONObject(i);
				newjsonObject.put(object.getString("apk_key"),
						object.opt("apk_value"));
			}
			// This tag is written after the loop, so it replaces any server entry with the same
			// key.
			newjsonObject.put(Config.CONFIG_SOURCE.name(), "Server");
			uiHandler.sendMessage(uiHandler.obtainMessage(181,
					new Result(0, null,
							newjsonObject, "")));
		} catch (Exception e) {
			e.printStackTrace();
			uiHandler.sendMessage(uiHandler.obtainMessage(181,
					new Result(2, e
							.getMessage(), null, "")));
		}
	}
	
	@Override
	protected void onPreExecute() {}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

}
