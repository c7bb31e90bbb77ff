package com.meldenia.android.sdk.android;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * The envelope the publisher's servers read: the service to call and its parameters.
	 */
	public static JSONObject getRequestJSON(String serviceName, JSONObject params) throws JSONException {
		// For example, ("login", {"a":1}) gives {"serviceName":"login","params":{"a":1}}. A null
		// params leaves the "params" key out.
		JSONObject request = new JSONObject();
		request.put("serviceName", serviceName);
		request.put("params", params);
		return request;
	}
}
