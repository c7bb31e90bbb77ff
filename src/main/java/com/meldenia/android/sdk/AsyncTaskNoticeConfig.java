/*
 * Posts an empty JSON object to the URL passed as the first execute argument. On the main thread
 * it then parses the reply and sends it to the UI handler as message 196: code 0 with the
 * JSONObject, or code 2 with the parse error's message.
 */
package com.meldenia.android.sdk;

import android.os.Message;

import com.meldenia.android.sdk.internal.Http;

import org.json.JSONObject;

public class AsyncTaskNoticeConfig extends AsyncTaskBasement{
	protected AsyncTaskNoticeConfig(UzoneService context) {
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
			// The error text goes on to onPostExecute as if it were the reply, where it usually
			// fails to parse and so arrives as a code 2 Result.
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
			JSONObject notice=new JSONObject(result);
			Message msg=uiHandler.obtainMessage(196,new Result(0, null,notice, "") );
			uiHandler.sendMessage(msg);
		}catch(Exception e){
			e.printStackTrace();
			Message msg=uiHandler.obtainMessage(196,new Result(2, e.getMessage(),null, "") );
			uiHandler.sendMessage(msg);
		}
	}
}
