package com.meldenia.android.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.meldenia.android.sdk.android.AndroidHelper;
import com.meldenia.android.sdk.android.JsonUtils;
import com.meldenia.android.sdk.android.StringUtils;
import com.meldenia.android.sdk.iabutil.IabHelper;
import com.meldenia.android.sdk.iabutil.IabResult;
import com.meldenia.android.sdk.iabutil.Inventory;
import com.meldenia.android.sdk.iabutil.Purchase;
import com.meldenia.android.sdk.internal.AnalysisType;
import com.meldenia.android.sdk.internal.AuthType;
import com.meldenia.android.sdk.internal.Config;
import com.meldenia.android.sdk.internal.Http;
import com.meldenia.android.sdk.internal.RequestType;
import com.meldenia.android.sdk.model.Auth;
import com.meldenia.android.sdk.model.Balance;
import com.meldenia.android.sdk.model.Billing;
import com.meldenia.android.sdk.model.Deposit;
import com.meldenia.android.sdk.model.User;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import org.json.JSONObject;

public class UzoneService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	static UzonePreferences mConfig;
	static SharedPreferences mPrefer;

	IabHelper mHelper;
	GoogleApiClient mGoogleApiClient_Games;

	Activity mCurrActivity;
	Context mCurrContext;
	Context mAppContext;
	
	Typeface mTypeFace;
	Button mSendCode;
	CountDownTimer timer;

	
	List<Purchase> mConsumeErrorList = new ArrayList<Purchase>();

	Auth mPendingAuth;
	AnalyticsManager mAnalyticsManager;
	MonetizationManager mMonetizationManager;

	public UzoneService(Activity activity, Bundle savedInstanceState) {
		this.mSavedInstanceState = savedInstanceState;
		Log.d("TIAOSHI", "===============================");
		Log.d("TIAOSHI", "Service() created.");
		try {
			AndroidHelper.init_gpsad_id(activity);
			mCurrActivity = activity;
			mCurrContext = mCurrActivity;
			mAppContext = mCurrActivity.getApplicationContext();
			mConfig = UzonePreferences.single(mCurrContext);
			mPrefer = mCurrActivity.getSharedPreferences("mPrefer", Context.MODE_PRIVATE);
			DisplayMetrics metrics = new DisplayMetrics();
			mCurrActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			PassportLog.debug("UzoneService", "landscape:" + AndroidHelper.isLandscape(activity)
					+ " fullscren:" + AndroidHelper.isFullScreen(activity)
					+ " widthPixels:" + metrics.widthPixels
					+ " heightPixels:" + metrics.heightPixels
					+ " scaledDensity:" + metrics.scaledDensity);
			loadLocalConfig();
			init();
			syncRemotConfig(mConfig.optString(Config.APP_ID));
			syncVersionConfig();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mTypeFace = Typeface.createFromAsset(mCurrContext.getAssets(), "meldenia/typeface.ttf");
		} catch (Exception e) {}
		if (mAnalyticsManager == null) {
			getAnalyticsManager(mCurrActivity);
		}
		if (mMonetizationManager == null) {
			getMonetizationManager(mCurrActivity);
		}
	}

	/**
	 * Commits a Google IAB purchase to the billing server and reports the outcome
	 * through the billing handler message.
	 * @param url billing server endpoint
	 * @param data the {@link Purchase} to commit
	 * @return "true" when the server accepted the order, otherwise "false"
	 */
	String CommitGoogleIAB(String url, Object data){
		String responseString = "false";
		String reason = "";
		try {
			Purchase purchase = (Purchase)data;
			// payload fields: serverCode, source, uID, productId, currency, cparam
			String[] pubload = purchase.getDeveloperPayload().split("\u2507");
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.putOpt("gName", mConfig.optString(Config.APP_ID));
			jsonRequest.putOpt("serverCode", pubload[0]);
			jsonRequest.putOpt("source", pubload[1]);
			jsonRequest.putOpt("uID", pubload[2]);
			jsonRequest.putOpt("productId", pubload[3]);
			jsonRequest.putOpt(Constant.SIGNED_DATA, purchase.getOriginalJson());
			jsonRequest.putOpt(Constant.SIGNATURE,purchase.getSignature());


			jsonRequest.putOpt("currency",pubload[4]);
			jsonRequest.putOpt("cparam",pubload[5]);

			final String requestString = JsonUtils.getRequestJSON("inGooglePurchaseJson", jsonRequest).toString();
			String respContent = Http.http_post(url, requestString);
			Billing billing = Billing.parseBilling2(new JSONObject(respContent));
			if(billing != null) {
				billing.setIabOrderId(purchase.getOrderId());
				billing.setServerId(pubload[0]);
				billing.setProductId(pubload[3]);
				billing.setCparam(pubload[5]);
				billing.setExtraData(pubload[5]);
			}

			if("-505".equals(billing.getErrorCode())){
				PassportLog.debug("UzoneService", "Order have existed!. Will directly consume it!");
				uiHandler.sendMessage(uiHandler.obtainMessage(185,new Result(0,"success process",billing,"")));
				return "true";
			}
			else if(!StringUtils.isEmpty(billing.getOrderId())){
				PassportLog.debug("UzoneService", "inGooglePurchaseJson commit success. orderid is " + billing.getOrderId());
				uiHandler.sendMessage(uiHandler.obtainMessage(185,new Result(0,"success process",billing,"")));
				return "true";
			}
			else {
				reason = billing.getErrorInfo();
			}

		}catch (Exception e) {
			e.printStackTrace();
			reason = e.getMessage();
		}
		uiHandler.sendMessage(uiHandler.obtainMessage(185, new Result(2, reason,null,"")));
		return responseString;
	}

	public void ConsumeGoogleIABOwnedPurchase(Purchase purchase) {
		PassportLog.debug("UzoneService", "ConsumeGoogleIABOwnedPurchase(" + purchase + ")...");

		if(mIabHelperIsEnabled){
			try {
				mHelper.flagEndAsync();
				mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
					@Override
					public void onConsumeFinished(Purchase purchase, IabResult result) {
						PassportLog.debug("UzoneService", result.toString());
						if (result.isFailure()) {
							uiHandler.sendMessage(uiHandler.obtainMessage(185, new Result(2, result.getMessage(), null, "")));
						}else {
							uiHandler.sendMessage(uiHandler.obtainMessage(185, new Result(0, result.getMessage(), null, "")));
						}
					}
				});
			}catch (Exception e){}
		}else{
			setupGoogleIAB(1881,false,purchase);
		}
	}
	//---------------------Google IAB ---------------------//

	public void ConsumeGoogleIABOwnedPurchases() {
		PassportLog.debug("UzoneService", "ConsumeGoogleIABOwnedPurchases()...");
		if(mIabHelperIsEnabled){
			try {
				mConsumeErrorList.clear();
				mHelper.flagEndAsync();

				mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
						PassportLog.debug("UzoneService", "onQueryInventoryFinished(),result:" + result + ",Owned.size:" + inventory.getAllOwnedSkus().size());
						if (result.isSuccess()) {
							launchConsumeMultiFlow(inventory.getAllPurchases());
						}
					}
				});
			}catch (Exception e){}
		}else{
			setupGoogleIAB(1882, false);
		}
	}



	public abstract class Callback {
		public void onQueryingFinished(Result result, List<Billing> billing) {}
		public void onBillingFinished(Result result, Billing billing) {}
		public void onDepositFinished(Result result, Deposit deposit) {}
		public void onBalanceFinished(Result result, Balance balance) {}
		public void onInitFinished(Result result, Object obj) {}
		public void onDebugFinished(Result result, Object obj) {}
		public void onDeauthFinished(Result result, Object obj) {}
		public void onRevokeFinished(Result result, Object obj) {}
		public void onShareFinished(Result result, String requestId) {}
		public void onAuthFinished(Result result, User u) {}
		public void onAnythingFinished(Result result, String info){
		}
		public void onRequestFinished(Result result, RequestType pendingAction, String info){

		}
	}

	/**
	 * Which leaderboards or achievements to display when a Google API Client
	 * connection is completed.
	 */
	public enum PendingDisplay {
		NONE,

		/**
		 * Display all achievements for the currently signed-in user.
		 */
		GOOGLE_ACHIEVEMENTS,

		/**
		 * Display all leaderboards for the currently signed-in user.
		 */
		GOOGLE_LEADERBOARDS
	}
	/**
	 * Allows the game to display either achievements or leaderboards when a
	 * Google API Client connection is completed.
	 */
	private PendingDisplay pendingDisplay = PendingDisplay.NONE;

	final int MIN_REQUEST = 300;
	final int MIN_SHARE = 180000;
	String currentLoginType = "2";
	Bundle mSavedInstanceState;

	boolean mIsResolving = false;
	boolean mShouldResolve = false;

	RequestType pendingAction = RequestType.NONE;
	Bundle pendingBundle = new Bundle();

	Callback callback = new Callback() { };

	boolean mIabHelperIsEnabled;

	FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
	    @Override
	    public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	    	PassportLog.debug("UzoneService", "dialogCallback:Success!");
	    	PassportLog.debug("UzoneService", "dialogCallback>onComplete>pendingCall:" + pendingCall);
	    	PassportLog.debug("UzoneService", "dialogCallback>onComplete>data:" + data);
			JSONObject jsonShare = new JSONObject();
			for(String key : data.keySet()){
				try{
					jsonShare.put(key, data.get(key));
				}catch(Exception ex){}
			}
			uiHandler.sendMessage(uiHandler.obtainMessage(183, new Result(0, "Success!",jsonShare.toString(),"")));
	    }
	    @Override
	    public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	    	PassportLog.debug("UzoneService", "dialogCallback:"+String.format("Error: %s", error.toString()));
	    	PassportLog.debug("UzoneService", "dialogCallback>onError>pendingCall:" + pendingCall);
	    	PassportLog.debug("UzoneService", "dialogCallback>onError>error:" + error);
	    	PassportLog.debug("UzoneService", "dialogCallback>onError>data:" + data);

			uiHandler.sendMessage(uiHandler.obtainMessage(183, new Result(2, error.getMessage(), null,"")));
	    }
	};

	Session.StatusCallback facebookCallback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	        onSessionStateChange(session, state, exception);
	    }
	};
	
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			Result result = null;
			Object obj = null;
			switch (msg.what) {
			case 197: // version check
				result = (Result) msg.obj;
				obj = result.getObject();
				if(result.isSuccess()) {
					PopupVersionDialog((JSONObject)obj);
				}
				break;

			case 196: // notice
				result = (Result) msg.obj;
				obj = result.getObject();
				if(result.isSuccess()) {
					PopupNoticeDialog((JSONObject)obj);
				}
				break;
			case 195: // request
				result = (Result) msg.obj;
				String userinfo = null;
				Object[] objArry = (Object[])result.getObject();
				RequestType type = (RequestType)objArry[0];
				if(objArry[1] != null){
					userinfo = (String)objArry[1];
				}
				callback.onRequestFinished(result,type,userinfo);
				break;
			case 200: // password retrieval finished
				result = (Result) msg.obj;
				if(result.getServiceName().equals("RetrieveUser")){
					Toast.makeText(mCurrActivity,"Successful",Toast.LENGTH_LONG).show();
					doAuth(null, null, null, null, AuthType.AuthCenter);
				}
				break;
			case 1821: // logout
				result = (Result) msg.obj;
				obj = result.getObject();
				if(result.isSuccess()) {
					dismissMainDialog();
					removePendingAuth();
				}
				callback.onDeauthFinished(result,obj);
				break;
			case 1822: // revoke
				result = (Result) msg.obj;
				obj = result.getObject();
				if(result.isSuccess()){
					removePendingAuth();
				}
				callback.onRevokeFinished(result,obj);
				break;
			case 180: // debug
				result = (Result) msg.obj;
				obj = result.getObject();
				callback.onDebugFinished(result,obj);
				break;
			case 183: // share
				result = (Result) msg.obj;
				obj = result.getObject();
				callback.onShareFinished(result, obj != null?(String)obj:null);
				break;
			case 181: // init
				result = (Result) msg.obj;
				obj = result.getObject();
				if (result.isSuccess()) {
					try {
						updateLocalConfig((JSONObject) obj);
					} catch(Exception e) {
						e.printStackTrace();
					}
					try {
						reInit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				callback.onInitFinished(result, obj);
				break;
			case 184: // querying
				result = (Result) msg.obj;
				obj = result.getObject();
				callback.onQueryingFinished(result, obj != null ? (List<Billing>) obj : null);
				break;
			case 182: // auth
				result = (Result) msg.obj;
				obj = result.getObject();
				try {
					boolean isBinding = mPendingAuth.isLinkAction();
					boolean isCallback = mPendingAuth.isCallback();
					if(result.isSuccess()) {
						User user = (User)obj;

						dismissMainDialog();
						saveAccount(user.getOriginalJson());

						mConfig.put(Config.DEFAULT_ACCOUNT_NAME, User.current.getName());
						mConfig.put(Config.DEFAULT_ACCOUNT_PWD,  User.current.getPwd());
						mConfig.commit();
						if(!isBinding){
							RemoveWindowView();
							if (user.isNewUser()) {
								mAnalyticsManager.doTrack(AnalysisType.MELDENIA_AccountCreation);
							}
							ConsumeGoogleIABOwnedPurchases();
							doPendingBilling();
						}
						removePendingAuth();
					}else{
						if(isCallback){
							// account not found: offer registration
							if(result.getResponse() == -20009){
								Toast.makeText(mCurrActivity, result.getMessage(), Toast.LENGTH_SHORT).show();
								showReg();
								return;
							}
							if(result.getServiceName().equals("RetrieveUser")){
								Toast.makeText(mCurrActivity,"Password retrieval failure!",Toast.LENGTH_SHORT).show();
								return;
							}
							if(result.getServiceName().equals("startGameJson")){
								Toast.makeText(mCurrActivity,"Login failure!",Toast.LENGTH_SHORT).show();
								doAuth(null, null, null, null, AuthType.AuthCenter);
								return;
							}
							if(result.getServiceName().equals("ForgetPassword")){
								Toast.makeText(mCurrActivity,"Send verification code failure!",Toast.LENGTH_SHORT).show();

								Drawable nd = mCurrActivity.getResources().getDrawable(R.drawable.com_uzone_games_account_bt_fw);
								String str = mCurrActivity.getResources().getString(R.string.com_meldenia_login_change_pwd_sendcode);

								mSendCode.setText(str);
								mSendCode.setBackground(nd);
								mSendCode.setClickable(true);
								
								timer.cancel();
								return;
							}
							PopupAuthRetryDialog();
						}
						enablleAuthButton();
						
						if(isBinding)
							removePendingAuth();
					}
					if(isCallback) {
						if(obj != null){
							AppsFlyerLib.getInstance().setCustomerUserId(((User)obj).getPpid());
						}
						callback.onAuthFinished(result, obj != null?(User)obj:null);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				break;
			case 185: // billing
				result = (Result) msg.obj;
				PassportLog.debug("UzoneService", "Constant.REQ_CODE_BILLING:result.getMessage:"+result.getMessage());
				obj = result.getObject();

				removePendingBill();
				if(result.isSuccess()) {
					try {
						Billing billing = (Billing)obj;
						double money =  Double.parseDouble(billing.getPayMoney());
						PassportLog.debug("UzoneService", "billing.getStatus():"+billing.getStatus());
						if(billing.getStatus() != 5 && billing.getStatus() != 6) {
							// order not settled yet: keep querying its state
							JSONObject joOut = new JSONObject();
							joOut.putOpt("payid",billing.getOrderId());
							String orderConfirmURL = mConfig.optString(Config.BILL_BASE_URI);
							String requestString = JsonUtils.getRequestJSON("GetPayMain", joOut).toString();
							new AsyncTaskOrderQuery(UzoneService.this).executeOnExecutor(Executors.newCachedThreadPool(),
									orderConfirmURL, requestString,true, 5,5,new Billing(billing));
						}else if(billing.getStatus() == 5){
							mAnalyticsManager.doTrack(AnalysisType.MELDENIA_Purchase,money);
						}

					} catch(Exception e) {
					}
				}
				callback.onBillingFinished(result, obj != null?(Billing)obj:null);
				break;
			case 186: // deposit
				result = (Result) msg.obj;
				obj = result.getObject();
				callback.onDepositFinished(result, obj != null?(Deposit)obj:null);
				break;
			case 187: // balance
				result = (Result) msg.obj;
				obj = result.getObject();
				callback.onBalanceFinished(result, obj != null?(Balance)obj:null);
				break;
			case 1823: // find binding account
				result = (Result) msg.obj;
				obj = result.getObject();
				OnFindBindingAccountFinished(result, obj);
				break;
			case 1824: // binding account
				result = (Result) msg.obj;
				obj = result.getObject();
				OnBindingAccountFinished(result);
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Connection callbacks for the Google Play Games client.
	 */
	GoogleApiClient.ConnectionCallbacks GamesConnCallback =
			new GoogleApiClient.ConnectionCallbacks() {
				@Override
				public void onConnected(Bundle connectionHint) {
					PassportLog.debug("UzoneService", "onConnected(): connected to Google APIs");
					PendingDisplay previousPendingDisplay = pendingDisplay;
					pendingDisplay = PendingDisplay.NONE;
					mConfig.setGooglePlayGameEnabled(true);
					if (previousPendingDisplay == PendingDisplay.GOOGLE_ACHIEVEMENTS) {
						doShowAchievements();
					} else if (previousPendingDisplay == PendingDisplay.GOOGLE_LEADERBOARDS) {
						doShowLeaderboards();
					}
				}

				@Override
				public void onConnectionSuspended(int i) {
					PassportLog.debug("UzoneService", "onC00onnectionSuspended(): attempting to connect");
					mGoogleApiClient_Games.connect();
				}
			};

	GoogleApiClient.OnConnectionFailedListener GamesOnConnFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			PassportLog.debug("UzoneService", "onConnectionFailed(): attempting to resolve,connectionResult:" + connectionResult);
			if(connectionResult.hasResolution()){
				try {
					connectionResult.startResolutionForResult(mCurrActivity, 9001);
				} catch (IntentSender.SendIntentException e) {
					mGoogleApiClient_Games.connect();
				}
			}
		}
	};
	/**
	 * Builds the Google Play Games client on first use and connects it.
	 */
	void ConnGames() {
		if(mGoogleApiClient_Games == null){
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mCurrContext);
			builder.addConnectionCallbacks(GamesConnCallback);
			builder.addOnConnectionFailedListener(GamesOnConnFailedListener);
			builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
			mGoogleApiClient_Games =  builder.build();
		}

		mGoogleApiClient_Games.connect();
	}

}
