/*
 * Posts an empty JSON object to the URL given as the first execute argument and forwards the reply
 * to the UI handler as message 197. The reply is parsed on the main thread into a JSONObject under
 * code 0; if parsing fails, code 2 is sent with the exception message.
 */
package com.meldenia.android.sdk;

import android.os.Message;

import com.meldenia.android.sdk.internal.Http;

import org.json.JSONObject;

public class AsyncTaskVersionConfig extends AsyncTaskBasement{
	protected AsyncTaskVersionConfig(UzoneService context) {
		super(context);
	}
	
	@Override
	protected String doInBackground(Object... params) {
		try {
			// 服务器地址
			String url = ""+params[0];
			return Http.http_post(url, "{}");
		}catch(Exception e){
			e.printStackTrace();
			// This message text reaches onPostExecute as the reply and normally fails to parse,
			// which yields the code 2 result.
			return e.getMessage();
		}
	}
	@Override
	protected void onPreExecute() {
	}
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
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
		try{
			JSONObject versionconfig=new JSONObject(result);
			Message msg=uiHandler.obtainMessage(197,
					new Result(0, null,versionconfig, "") );
			uiHandler.sendMessage(msg);
		}catch(Exception e){
			e.printStackTrace();
			Message msg=uiHandler.obtainMessage(197,
					new Result(2, e.getMessage(),null, "") );
			uiHandler.sendMessage(msg);
		}
	}
}
