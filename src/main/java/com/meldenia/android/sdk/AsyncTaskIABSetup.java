/*
 * Creates the service's IabHelper if needed, starts in-app billing setup, and after a successful
 * setup runs a follow-up billing action chosen by params[0]. The setup outcome is stored on the
 * service: a failure sets IABSetupResult to the error message, and success sets
 * mIabHelperIsEnabled to true. The follow-up is posted to uiHandler and runs on the handler's
 * thread. doInBackground returns as soon as setup has started.
 */
package com.meldenia.android.sdk;

import com.meldenia.android.sdk.iabutil.IabHelper;
import com.meldenia.android.sdk.iabutil.IabResult;
import com.meldenia.android.sdk.iabutil.Purchase;

public class AsyncTaskIABSetup extends AsyncTaskBasement {
	
	private static final String TAG = "AsyncTaskIABSetup";

	protected AsyncTaskIABSetup(UzoneService service) {
		super(service);
	}

	@Override
	protected String doInBackground(final Object... params) {
		// The helper lives on the service and is built only once, with the RSA key from
		// preferences, so mConfig must have loaded.
		if (service.mHelper == null) {
			service.mHelper = new IabHelper(mActivity, mConfig.getGooglePlayIABRSAKey());
		}
		if (service.mHelper != null) {
			// enable debug logging (for a production application, you
			// should set this to false).
			service.mHelper.enableDebugLogging(false);
			// Start setup. This is asynchronous and the specified
			// listener will be called once setup completes.
			service.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
						@Override
						public void onIabSetupFinished(IabResult result) {
							PassportLog.debug(TAG, "Setup finished.");
							if (result.isFailure()) {
								PassportLog.debug(TAG,"Problem setting up in-app billing: "	+ result);
								// On failure only the message is recorded: no Result is sent and
								// the follow-up action does not run.
								service.IABSetupResult = result.getMessage();
								return;
							}else{
								PassportLog.debug(TAG, result.toString());
								service.mIabHelperIsEnabled = true;
								// params[0] selects the action to run once setup succeeds
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										// params is final so this runnable can still read it after
										// doInBackground has returned. Example: [1881, purchase]
										// consumes that purchase, and [1884] queries owned
										// purchases. Codes other than the four listed do nothing.
										switch (Integer.parseInt(params[0]
												+ "")) {
										case 188:
											service.billGoogleIAB(
													params[1] + "",
													params[2] + "",
													params[3] + "",
													params[4] + "");
											break;
										case 1881:
												service.ConsumeGoogleIABOwnedPurchase((Purchase)params[1]);
											break;
										case 1882:
											service.ConsumeGoogleIABOwnedPurchases();
											break;
										case 1884:
											service.QueryGoogleIABOwnedPurchases();
											break;
										default:
											break;
										}
									}
								});
							}
						}
					});
		} else {
			uiHandler.sendMessage(uiHandler.obtainMessage(185,
					new Result(2, "IAB Initialization Error!", null, "")));
		}
		// The task ends before setup finishes, so onPostExecute does not wait for billing to be
		// ready.
		return null;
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

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

}
