/*
 * Base class for the SDK's network tasks. It ties each task to an Activity and to preferences, and
 * the service constructor also takes the UzoneService's handler and callback. It owns one
 * non-cancelable loading dialog, which subclasses show and dismiss around their HTTP work before
 * posting a Result to uiHandler. Pressing back while the dialog is up calls cancelTask, which sets
 * hasCanceled, cancels the background work and dismisses the dialog. AsyncTask then sends
 * completion to onCancelled instead of onPostExecute.
 */
package com.meldenia.android.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

public class AsyncTaskBasement extends AsyncTask<Object, Integer, String>{
	protected Activity mActivity;
	protected UzonePreferences mConfig ;
	protected UzoneService service;
	protected Handler uiHandler;
	protected UzoneService.Callback callback;
	protected boolean hasCanceled = false;
	protected MonetizationManager monetizationManager;
	protected AlertDialog confirmDialog;
	
	/**
	 * This constructor never assigns service, callback or uiHandler, so they stay null and only
	 * tasks built from the service constructor can post to uiHandler.
	 */
	protected AsyncTaskBasement (Activity act, MonetizationManager monetizationManager) {
		mActivity = act;
		this.monetizationManager = monetizationManager;
		// A failure to load preferences is only logged, and mConfig stays null.
		try {
			mConfig = UzonePreferences.single(mActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		hasCanceled = false;
		// The dialog is built during construction, so mActivity must be non-null at that point or
		// getLayoutInflater fails.
		initProgressDialog();
	}
	
	protected AsyncTaskBasement (UzoneService service) {
		this.service = service;
		// mCurrActivity is read once, so the task keeps using that activity even if the service
		// later holds a different one.
		this.mActivity = service.mCurrActivity;
		this.callback = service.callback;
		this.uiHandler = service.uiHandler;
		try {
			mConfig = UzonePreferences.single(mActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		hasCanceled = false;
		initProgressDialog();
	}
	
	protected Dialog progressDialog;
	@SuppressLint("InflateParams")
	private void initProgressDialog()
	{

		progressDialog = new Dialog(mActivity,R.style.com_meldenia_dialog5);
		// Because the dialog is not cancelable, back does not close it directly; the key listener
		// below turns back into a task cancel instead.
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface waiteDialog, int keyCode, KeyEvent event)
            {
                // Acting only on ACTION_DOWN means one press cancels once and not again on key-up.
                // Returning false leaves the event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN)
                {
                	cancelTask();
                }
                return false;
            }
        });
		
		
		View view = mActivity.getLayoutInflater().inflate(R.layout.com_meldenia_dialog_loading, null);
		
		progressDialog.setContentView(view);
    }

	protected void showProgressDialog()
	{
		// Both show and dismiss check isShowing first, so a second call from onPreExecute,
		// onPostExecute or onCancelled does nothing.
		if (progressDialog != null && !progressDialog.isShowing())
		{
			progressDialog.show();
		}
	}
	
	protected void dismissProgressDialog()
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}
	
	/**Cancels the task and dismisses the progress dialog; triggered by the back key.*/
	protected void cancelTask(){
		hasCanceled = true;
		// cancel(true) may interrupt doInBackground, and AsyncTask then calls onCancelled instead
		// of onPostExecute. This is why subclasses send their cancellation reply there.
		cancel(true);
		dismissProgressDialog();
	}
	
	@Override
	protected String doInBackground(Object... params) { 
		return null;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
	}
	
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute() { }
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	
	
	/* Shows a dialog asking whether to stop the operation.*/
	protected void showAlertDialog(Activity thiz) {
		AlertDialog.Builder builder = new AlertDialog.Builder(thiz).setMessage("Do you want to stop the operation?");
		builder.setPositiveButton("Non", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
    	// The built dialog is kept in confirmDialog so that other code can reach it after it is
    	// shown.
    	confirmDialog = builder.create();
    	confirmDialog.show();
    }
}
