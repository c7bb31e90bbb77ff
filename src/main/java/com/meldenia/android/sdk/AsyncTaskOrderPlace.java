/*
 * Posts order content to a server on a background thread while a progress dialog is shown, and
 * dismisses the dialog when the call finishes or is cancelled. Its five execute arguments are read
 * by position: URL, request body, server id, role id and extra data.
 */
package com.meldenia.android.sdk;

import android.app.Activity;

import com.meldenia.android.sdk.internal.Http;

public class AsyncTaskOrderPlace extends AsyncTaskBasement{
	protected AsyncTaskOrderPlace(Activity context,MonetizationManager pay) {
		super(context, pay);
	}

	protected AsyncTaskOrderPlace(UzoneService context) {
		super(context);
	}
	
	String serverId;
	String gameRoleId;
	String extraData;	

	@Override
	protected String doInBackground(Object... params) {
		// 服务器地址
		String url = ""+params[0];
		String content=""+params[1];
		// The last three arguments are kept in fields; string concatenation turns a null argument
		// into the text null.
		serverId=""+params[2];
		gameRoleId=""+params[3];
		extraData=""+params[4];
		
		try {
			return Http.http_post(url, content);
		}catch(Exception e){
			e.printStackTrace();
			return e.getMessage();
		}
	}

	@Override
	protected void onPreExecute() {
		showProgressDialog();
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
	}
}
