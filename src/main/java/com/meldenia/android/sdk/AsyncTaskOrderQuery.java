/*
 * Polls an order's payment status by posting the same request up to times attempts on a background
 * thread. When the reply's returnObjs.pay_status is 5, that status is set on the Billing passed in
 * and sent to the UI handler as message 185 with code 0. Status 6 stops polling with no message,
 * and cancellation sends 185 with code 1.
 */
package com.meldenia.android.sdk;

import android.os.Message;

import com.meldenia.android.sdk.internal.Http;
import com.meldenia.android.sdk.model.Billing;

import org.json.JSONObject;

public class AsyncTaskOrderQuery extends AsyncTaskBasement{
	private static final String TAG="AsyncTaskOrderQuery";
	protected AsyncTaskOrderQuery(UzoneService context) {
		super(context);
	}
	private Billing mBilling=null;
	@Override
	protected String doInBackground(Object... params) {
		String url=""+params[0];
		String content=""+params[1];
		// Arguments are read by position: URL, body, retry flag, attempt count, delay in seconds
		// and the Billing to update; a count of 0 or less skips the loop.
		boolean isRetry=Boolean.parseBoolean(""+params[2]);
		int times=Integer.parseInt(""+params[3]);
		int delay=Integer.parseInt(""+params[4]);
		mBilling=(Billing)params[5];
		
		for(int i=0;i<times;i++){
			PassportLog.debug(TAG, "isRetry="+isRetry+","+i+"/"+times+",delayMillis="+delay);
			try {
				String result=Http.http_post(url, content);
				JSONObject jo=new JSONObject(result);
				JSONObject returnObjs=jo.getJSONObject("returnObjs");
				int pay_status=returnObjs.getInt("pay_status");
				// any other status keeps polling
				if(pay_status==6){
					break;
				}else if(pay_status==5){
					mBilling.setStatus(pay_status);
					Message msg=uiHandler.obtainMessage(185,new Result(0, "Callback GameServer Success!",mBilling, "") );
					uiHandler.sendMessage(msg);
					break;
				}
			}catch(Exception e){
				// A failed request or a missing field uses up an attempt and falls through to the
				// delay.
				e.printStackTrace();
			}
			if(isRetry){
				try {	
					Thread.sleep(delay*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else{
				// Without retry, only one attempt is made.
				break;
			}
		}
		return null;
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
		Result result=new Result(1,null,null, "");
		Message msg=uiHandler.obtainMessage(185,result );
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
