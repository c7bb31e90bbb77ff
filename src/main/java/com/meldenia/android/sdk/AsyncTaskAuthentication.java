/*
 * Sends a login request and turns the server reply into a User, delivered on message 182.
 * Cancellation also answers on 182, with code 1. A failure carries the server's own returnCode and
 * returnMsg, a parse error carries code 2, and success carries code 0 with the parsed user.
 * Replies from appBindingService produce no message at all. A success reply without returnObjs is
 * reported on message 200 instead.
 */
package com.meldenia.android.sdk;

import com.meldenia.android.sdk.internal.Http;
import com.meldenia.android.sdk.model.User;

import org.json.JSONObject;

/**
 * 登录验证异步任务，解析服务器返回的用户信息并通过 uiHandler 发送结果。
 * */

public class AsyncTaskAuthentication extends AsyncTaskBasement{
	

	protected AsyncTaskAuthentication( UzoneService service) {
		super(service);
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
		Result result = new Result(1,
				null, null, "");
		uiHandler.sendMessage(uiHandler.obtainMessage(
				182, result));
	}

	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
	}

	@Override
	protected void onPostExecute(String result) {
		dismissProgressDialog();

		User user = null;
		String serviceName = "";
		try {
			JSONObject jObj = new JSONObject(result);

			// serviceName is read first so that the catch block and every Result can carry it. If
			// the reply lacks serviceName, the catch sends code 2 with an empty service name.
			serviceName = jObj.getString("serviceName");
			 // Replies tagged appBindingService end here, and no message is sent for them on 182
			 // or 200.
			 if("appBindingService".equals(serviceName)) {
				 return;
			 }
			if (!jObj.getString("returnCode").equals("0")) {
				// The server's returnCode is passed through as the Result code, so receivers can
				// see codes other than 0, 1 and 2. A non-numeric code makes getInt throw into the
				// catch.
				Result resultForm = new Result(
						jObj.getInt("returnCode"),
						jObj.optString("returnMsg"), null, serviceName);
				uiHandler.sendMessage(uiHandler.obtainMessage(
						182, resultForm));
				return;
			} else {
				// A success code with returnObjs missing or empty goes out on message 200 rather
				// than 182, with the service name as the message text.
				if (!jObj.has("returnObjs")
						|| jObj.getString("returnObjs").equals("")) {
					Result resultForm = new Result(
							2,
							jObj.getString("serviceName"), null, serviceName);
					uiHandler.sendMessage(uiHandler.obtainMessage(
							200, resultForm));
					return;
				}

				String object = jObj.getString("returnObjs");
				if (object.equals("")) {
					return;
				}
				// If returnObjs is a non-empty string that is not a JSON object, getJSONObject
				// throws into the catch.
				user = User.parseUser(jObj.getJSONObject("returnObjs")
						.toString());

			}

		} catch (Exception e) {
			e.printStackTrace();
			Result resultForm = new Result(
					2, "Network connected failed.", null,
					serviceName);
			uiHandler.sendMessage(uiHandler.obtainMessage(
					182, resultForm));
			return;
		}

		// This line is reached only after parseUser has run without throwing.
		Result resultForm = new Result(0,
				null, user, serviceName);
		uiHandler.sendMessage(uiHandler.obtainMessage(
				182, resultForm));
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
