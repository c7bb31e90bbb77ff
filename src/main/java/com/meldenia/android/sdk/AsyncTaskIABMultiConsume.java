/*
 * Commits every owned Google Play purchase to the server in the background. It then consumes, in a
 * single batch, the purchases for which the server answered "true". The outcome of the batch
 * consume is only logged: this task sends nothing to uiHandler and never shows its own dialog.
 */
package com.meldenia.android.sdk;

import com.meldenia.android.sdk.iabutil.IabHelper;
import com.meldenia.android.sdk.iabutil.IabResult;
import com.meldenia.android.sdk.iabutil.Purchase;

import java.util.ArrayList;
import java.util.List;

public class AsyncTaskIABMultiConsume extends AsyncTaskBasement {
	private static final String TAG = "AsyncTaskIABMultiConsume";
	String urlStr;
	Object ownedPurchases;
	List<Purchase> pendingConsumePurchases = new ArrayList<Purchase>();

	protected AsyncTaskIABMultiConsume(UzoneService service) {
		super(service);
	}

	@Override
	protected String doInBackground(Object... params) {
		urlStr = params[0] + "";
		ownedPurchases = params[1];
		List<Purchase> list = new ArrayList<Purchase>();
		try {
			// If params[1] is not a List, or is null, the exception is logged and the task commits
			// nothing.
			list.addAll((List<Purchase>) ownedPurchases);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (Purchase purchase : list) {
			// Each commit runs in its own try, so one failing purchase does not stop the others.
			try {
				String isNeedConsume = service.CommitGoogleIAB(urlStr, purchase);
				if (Boolean.parseBoolean(isNeedConsume)) {
					// The list is filled on the background thread and read in onPostExecute.
					// AsyncTask runs onPostExecute after doInBackground returns, so the list is
					// complete by then.
					pendingConsumePurchases.add(purchase);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The null result is not used; onPostExecute reads pendingConsumePurchases instead.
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
		// When no purchase needs consuming, the task ends here.
		if (!pendingConsumePurchases.isEmpty()) {
			service.mHelper.flagEndAsync();
			service.mHelper.consumeAsync(pendingConsumePurchases,
					new IabHelper.OnConsumeMultiFinishedListener() {
						@Override
						public void onConsumeMultiFinished(
								List<Purchase> purchases, List<IabResult> results) {
							PassportLog.debug(TAG,
									"onConsumeMultiFinished()," + "purchases:"
											+ "," + "results:"
											+ results);
						}
					});
		}
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

}
