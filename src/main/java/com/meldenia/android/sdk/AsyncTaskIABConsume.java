/*
 * Reports one Google Play purchase to the server and, if the server answers that it should be
 * consumed, consumes it through the service's IabHelper. The params are the commit URL, the
 * Purchase and a Boolean havenext. When havenext is true, progress indicators are shown, and a
 * successful consume is followed by service.launchPurchaseFlow for the same purchase. A failed
 * consume is reported on message 185 with code 2.
 */
package com.meldenia.android.sdk;

import com.meldenia.android.sdk.android.AndroidHelper;
import com.meldenia.android.sdk.iabutil.IabHelper;
import com.meldenia.android.sdk.iabutil.IabResult;
import com.meldenia.android.sdk.iabutil.Purchase;

public class AsyncTaskIABConsume extends AsyncTaskBasement {
	private static final String TAG = "AsyncTaskIABConsume";
	String urlStr;
	Object purchase;
	Object havenext;
	protected AsyncTaskIABConsume(UzoneService service) {
		super(service);
	}

	@Override
	protected String doInBackground(Object... params) {
		// Later code casts these values, so purchase must be a Purchase and havenext a Boolean.
		urlStr = params[0] + "";
		purchase = params[1];
		havenext = params[2];
		
		// onPreDialog is called on the background thread, so it posts to uiHandler to show the
		// dialog there.
		onPreDialog();
		
		// The server's answer is returned as text, and only "true", ignoring case, leads to
		// consumption.
		String isNeedConsume = service.CommitGoogleIAB(urlStr, purchase);
		return isNeedConsume;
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
		if(Boolean.parseBoolean(result)) {
			
			final Purchase mPurchase = (Purchase)purchase;
			// The helper's pending async operation is cleared before consumeAsync starts a new
			// one.
			service.mHelper.flagEndAsync();
			if((Boolean)havenext)
				AndroidHelper.showProgressDialog(mActivity, "Synchronizing...");
			service.mHelper.consumeAsync(mPurchase, new IabHelper.OnConsumeFinishedListener() {
						@Override
						public void onConsumeFinished(Purchase purchase,IabResult result) {
							AndroidHelper.dismissProgressDialog();
							PassportLog.debug(TAG, "onConsumeFinished(),purchase:" + purchase+ "result:" + result);
							// A successful consume with havenext false sends no message.
							if(result.isSuccess()){
								if((Boolean)havenext) {
								service.launchPurchaseFlow(mPurchase);
								}
							}else{
								uiHandler.sendMessage(uiHandler.obtainMessage(
										185, new Result(
												2,
												result.getMessage(), null, "")));
							}
						}
					});
		}
	}

	
	
	public void onPreDialog() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if((Boolean)havenext)
					AsyncTaskIABConsume.this.showProgressDialog();
			}
		});
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

}
