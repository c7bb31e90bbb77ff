/*
 * Polls for a list of orders by posting the same request on a background thread. It stops at the
 * first reply that Billing.parseOrders turns into a non-empty list, which goes to the UI handler
 * as message 184 with code 0. A progress dialog covers the work, and cancellation dismisses it and
 * sends 184 with code 1.
 */
package com.meldenia.android.sdk;

import android.os.Message;

import com.meldenia.android.sdk.internal.Http;
import com.meldenia.android.sdk.model.Billing;

import java.util.ArrayList;
import java.util.List;

public class AsyncTaskOrdersQuery extends AsyncTaskBasement{
	private static final String TAG="AsyncTaskOrdersQuery";
	protected AsyncTaskOrdersQuery(UzoneService context) {
		super(context);
	}

	@Override
	protected String doInBackground(Object... params) {
		String url=""+params[0];
		String content=""+params[1];
		boolean isRetry=Boolean.parseBoolean(""+params[2]);
		int times=Integer.parseInt(""+params[3]);
		int delayMillis=Integer.parseInt(""+params[4]);
		
		// Checking isCancelled here ends polling between attempts; each attempt first waits a
		// fixed 5 seconds before posting.
		for(int i=0;i<times&&!isCancelled();i++){
			PassportLog.debug(TAG, "isRetry="+isRetry+","+i+"/"+times+",delayMillis="+delayMillis);
			try {
				Thread.sleep(5000L);
				String result=Http.http_post(url, content);
				List<Billing> billings=new ArrayList<Billing>();
				billings.addAll(Billing.parseOrders(result));
				if(billings.size()>0){
					Message msg=uiHandler.obtainMessage(184,new Result(0, null,billings, "") );
					uiHandler.sendMessage(msg);
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			if(isRetry){
				try {	
					// Unlike the single-order query, this delay is in milliseconds, so an attempt
					// with retry takes about 5000 ms plus delayMillis.
					Thread.sleep(delayMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else{
				break;
			}
		}
		return null;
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
		Result result=new Result(1,null,null, "");
		Message msg=uiHandler.obtainMessage(184,result );
		uiHandler.sendMessage(msg);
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
