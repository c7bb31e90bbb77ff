/*
 * Carries the outcome of one operation: a response code where 0 is success and 1 is cancel, a
 * message, a payload and the name of the service.
 */
package com.meldenia.android.sdk;

import com.meldenia.android.sdk.iabutil.IabHelper;

public class Result {
	int mResponse;
	String mMessage;
	Object mObject;
	String mServiceName;

	public Result(int response, String message, Object result, String service) {
		this.mResponse = response;
		// A null or whitespace-only message is replaced by the description IabHelper gives for the
		// code.
		if (message == null || message.trim().length() == 0) {
			this.mMessage = IabHelper.getResponseDesc(response);
		} else {
			this.mMessage = new String(message);
		}
		this.mObject = result;
		this.mServiceName = service;
	}

	public String getMessage() {
		return this.mMessage;
	}
	
	public Object getObject() {
		return this.mObject;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getServiceName() {
		return mServiceName;
	}

	public boolean isCancell() {
		return mResponse == 1;
	}

	public boolean isFailure() {
		// Cancel counts as failure too.
		return !isSuccess();
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	@Override
	public String toString() {
		return ("RodcellResult: " + getMessage());
	}

}
