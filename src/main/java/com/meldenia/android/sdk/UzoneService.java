/*
 * Runs a game's sign-in, account linking, social requests, in-app billing, announcements and
 * Google Play Games features from one object bound to the host activity. The constructor loads the
 * local config, builds the Facebook session, the Google sign-in and Games clients and the billing
 * helper, then starts background syncs of the remote, version and notice config. Work is handed to
 * task classes on a cached thread pool or to SDK callbacks, and the callbacks here post Message
 * objects with numeric codes to uiHandler. The handler's switch runs the UI follow-up on the
 * handler's thread and passes the Result on to the host's Callback. Shared fields such as
 * mPendingAuth, mPendingBill, pendingAction and pendingBundle carry an operation across a sign-in
 * or permission prompt so it can resume when the session or client reports back. The host must
 * forward its lifecycle events and onActivityResult, or these flows never finish.
 */
package com.meldenia.android.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.meldenia.android.sdk.android.AndroidHelper;
import com.meldenia.android.sdk.android.JsonUtils;
import com.meldenia.android.sdk.android.ShareUtils;
import com.meldenia.android.sdk.android.StringUtils;
import com.meldenia.android.sdk.iabutil.BaseGameUtils;
import com.meldenia.android.sdk.iabutil.IabHelper;
import com.meldenia.android.sdk.iabutil.IabResult;
import com.meldenia.android.sdk.iabutil.Inventory;
import com.meldenia.android.sdk.iabutil.Purchase;
import com.meldenia.android.sdk.internal.AnalysisType;
import com.meldenia.android.sdk.internal.AuthType;
import com.meldenia.android.sdk.internal.BillType;
import com.meldenia.android.sdk.internal.Config;
import com.meldenia.android.sdk.internal.Http;
import com.meldenia.android.sdk.internal.RequestType;
import com.meldenia.android.sdk.model.Auth;
import com.meldenia.android.sdk.model.Balance;
import com.meldenia.android.sdk.model.Billing;
import com.meldenia.android.sdk.model.Deposit;
import com.meldenia.android.sdk.model.User;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class itself is the connection listener for the Google sign-in client built in
 * initGoogleApiClient_Plus. The Games client uses the separate GamesConnCallback and
 * GamesOnConnFailedListener fields, so the two clients' events never meet in one method.
 */
@SuppressWarnings(
{ "deprecation" })
public class UzoneService implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{
	
	/**
	 * The callback set of a result.
	 * override the listener to track the status.
	 */
	public abstract class Callback {
		/**
		 * The user info callback
		 * @param result Result contains status code.
		 * @param user User contains the  user info.
		 */
		public void onAuthFinished(Result result, User user) {};
		/**
		 * The deposit callback
		 * @param result
		 * @param deposit
		 */
		public void onDepositFinished(Result result, Deposit deposit) {};
		/**
		 * The billing call back.
		 * @param result
		 * @param billing
		 */
		public void onBillingFinished(Result result, Billing billing) {};
		/**
		 * The balance callback
		 * @param result Result contains status code.
		 * @param balance Balance contains the  Balance info.
		 */
		public void onBalanceFinished(Result result, Balance balance) {};
		/**
		 * Log out callback 
		 * @param result
		 * @param data
		 */
		public void onDeauthFinished(Result result, Object data) {};
		/**
		 * 查询结果
		 * @param result 查询状态
		 * @param bills 
		 */
		public void onQueryingFinished(Result result,List<Billing> bills) {};
		/**
		 * 初始化完毕
		 * @param result
		 * @param data
		 */
		public void onInitFinished(Result result, Object data) {};
		/**
		 * 解绑账号完毕
		 * @param result 解绑状态
		 * @param data
		 */
		public void onRevokeFinished(Result result, Object data) {};
		/**
		 * 请求好友返回值
		 * @param result 
		 * @param type
		 * @param json
		 */
		public void onRequestFinished(Result result, RequestType type,String json ) {};
		
		/**
		 * Share result.
		 * @param result 
		 * @param json
		 */
		public void onShareFinished(Result result, String json) {};
		/**
		 * Debug信息log
		 * @param result
		 * @param data
		 */
		public void onDebugFinished(Result result, Object data) {}

		/**
		 * callback with the result of your request
		 * @param result status
		 * @param json return your json string
		 */
		public void onAnythingFinished(Result result, String json) {};

		
	};

	// Remembers which Games screen to open once the Games client connects. doShowAchievements and
	// doShowLeaderboards set it when not signed in, and GamesConnCallback.onConnected reads it and
	// resets it to NONE.
	public enum PendingDisplay 
	{
		NONE,
		GOOGLE_ACHIEVEMENTS,
		GOOGLE_LEADERBOARDS
	};
	// Request codes for the Google sign-in flows
	static final int RC_SIGN_IN_PLUS=9000,RC_SIGN_IN_GAMES=9001;				
	// Built only when Google login is enabled in the config; its connect and failure events arrive
	// at this object's onConnected and onConnectionFailed.
	GoogleApiClient mGoogleApiClient_Plus;
	// Filled by updateButtons when the sign-in client connects. The Google branch of doAuth takes
	// its id when the Auth carries no third user id, and returns without a request when this is
	// still null.
	Person mGooglePerson_Plus;
	// Built lazily by ConnGames and reused. onActivityResult sets it back to null when a Games
	// screen returns result code 10001, so the next ConnGames builds a fresh client.
	GoogleApiClient mGoogleApiClient_Games;
	AnalyticsManager mAnalyticsManager;
	MonetizationManager mMonetizationManager;
	// Starts at NONE, so a plain Games connection opens no screen.
	private PendingDisplay pendingDisplay = PendingDisplay.NONE;
	/**
	 * Minimum spacing of requests and shares, in milliseconds.
	 */
	final int MIN_REQUEST = 300;
	final int MIN_SHARE = 180000;
	// Time of the last request that checkAllowRequest let through; resetAllowRequest sets it to 0
	// so the next check passes at once.
	long mLastRequest;
	// Same role as mLastRequest, but only for checkAllowBilling, so billing and other requests are
	// throttled separately.
	long mLastRequestBill;
	// Request code for the achievements and leaderboards screens; onActivityResult watches it for
	// result code 10001.
	private static final int RC_UNUSED_GAMES = 5001;
	
	// Static, so every instance shares the config object that the constructor fetches from
	// UzonePreferences.single.
	static UzonePreferences mConfig;
	// Passed when a session is opened or extended for publishing; hasPublishPermission looks for
	// the same permission string.
	String[] publish_actions = { "publish_actions" };
	// Passed when a session is opened or extended for friend queries; hasQueryAppFriendsPermission
	// checks for the same string.
	String[] user_friends={"user_friends"};
	
	// MONETIZATION
	IabHelper mHelper;
	// Holds a default message until a failed setup in setupGoogleIAB replaces it with the helper's
	// own message.
	String IABSetupResult = "Sorry, temporarily unavailable.";
	// Becomes true only inside a successful setup callback. Each billing entry point checks it
	// and, while false, calls setupGoogleIAB with a message id so the same operation runs again
	// after setup.
	boolean mIabHelperIsEnabled;
	// Emptied before each owned-purchase query in ConsumeGoogleIABOwnedPurchases.
	List<Purchase> mConsumeErrorList = new ArrayList<Purchase>();
	// The sign-in or link attempt in progress. It is set by the public doAuth and by the link
	// buttons, read by the 182 handler case to choose binding versus sign-in and whether to call
	// back, and cleared on success, sign-out and destroy.
	Auth mPendingAuth;
	// Set at the very start of doBilling, before the sign-in check, so a purchase refused for lack
	// of sign-in can be replayed by doPendingBilling after login; every 185 message clears it.
	Billing mPendingBill;
	
	// Pending request for the RequestCallback
	RequestType pendingAction = RequestType.NONE;
	// Parameters of the current Facebook request or share. doRequest and doShare replace its
	// contents, and the New* request methods send it as it stands.
	Bundle pendingBundle = new Bundle();
	static final String TAG = "UzoneService";

	// if user login with facebook
	UiLifecycleHelper uiHelper;
	// Set by NewMeRequest; its id feeds the Facebook branch of doAuth and Facebook account
	// linking, and its name is shown in updateLinkState.
	GraphUser mFacebookGraphUser;
	// if user login with Google
	ConnectionResult mConnectionResult;
	// if the user login with uzone account
	View loginEntryView;
	// Created once and reused; PopupAuthNoticeDialog swaps in new content each time.
	Dialog mAuthNoticeDialog;
	Dialog mAuthRetryDialog;
	// Google sign-in flags: GoogleAuth sets mShouldResolve, onConnected clears it, and
	// mIsResolving follows whether a resolution screen was started.
	boolean mIsResolving, mShouldResolve;
	// Kept so initFacebook can pass it to the Facebook lifecycle helper, both at start-up and on
	// every reInit.
	Bundle mSavedInstanceState;

	static SharedPreferences mPrefer;
	// These context fields are rebound by setCallback, so dialogs built afterwards attach to the
	// new activity.
	Activity mCurrActivity;
	Context mCurrContext;
	// Starts as an empty Callback so the handler can call it without a null check before the host
	// calls setCallback.
	Callback callback = new Callback() { };
	Context mAppContext;
	// Loaded from assets in the constructor. If loading fails it stays null and setTypeface(View,
	// Typeface) then leaves views unchanged.
	Typeface mTypeFace;
	// mMainDialog is shared by the login chooser, the account dialog and the web billing dialog;
	// whichever was built last is the one dismissMainDialog closes.
	Dialog mMainDialog,mNoticeDialog;
	Button mLogin,mReg,mSignPwd,mSignAccount,mContiue,mBack,mContinue,mSign,mSendCode,mChagePwd,mAge12,mAge13;
	Button mLinkToFacebook,mLinkToGoogle,mSignInFacebook,mShareToFacebook;
	Button mSignInGoogle,mSignInGuest,mfpwd;
	ImageView uzoneLogo,mclose;
	Dialog mRegDialog,mSignDialog,mAgeConfirmDialog,mChagePwdDialog;
	//邮箱登陆
	EditText mAccount, mPassword,mCode,mConfirmpwd;
		TextView  mAccountStatus;
	// Countdown for the send-code button; showChagePwd cancels an older one and a failed send-code
	// reply cancels the current one.
	CountDownTimer timer;
	// Starts as "2"; doAccount and bindingAccount overwrite it with the signed-in or linking login
	// type.
	String currentLoginType = "2";

	// Must run on a thread with a Looper, since uiHandler binds to the thread that creates the
	// service.
	public UzoneService(Activity activity, Bundle savedInstanceState) {
		this.mSavedInstanceState = savedInstanceState;
		Log.d("TIAOSHI", "===============================");
		Log.d("TIAOSHI", "Service() created.");
		// All start-up steps share one try block, so an exception in any of them skips every step
		// after it while the object is still built.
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
			// Must come before init, because init reads the Facebook app id, the Google login
			// flags and the billing key from mConfig.
			loadLocalConfig();
			// Builds the Facebook session, the Google sign-in and Games clients and starts billing
			// setup.
			init();
			// The three syncs only start background work; their results arrive later and the
			// constructor does not wait for them.
			syncRemotConfig(mConfig.optString(Config.APP_ID));
			syncVersionConfig();
			syncNoticeConfig();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The font is optional, so a missing asset is ignored and views keep their default font.
		try {
			mTypeFace = Typeface.createFromAsset(mCurrContext.getAssets(), "meldenia/typeface.ttf");
		} catch (Exception e) {}
		// Fetched after the try block so analytics and monetization are available even when
		// start-up failed.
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
		// Runs once per purchase to be committed; it returns "false" on every path except the two
		// success branches below.
		String responseString = "false";
		String reason = "";
		try {
			Purchase purchase = (Purchase)data;
			// payload fields: serverCode, source, uID, productId, currency, cparam
			String[] pubload = purchase.getDeveloperPayload().split("\u2507", -1);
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

			// The body is wrapped by JsonUtils.getRequestJSON under the method name
			// inGooglePurchaseJson; the post is made inline and its reply parsed by
			// Billing.parseBilling2.
			final String requestString = JsonUtils.getRequestJSON("inGooglePurchaseJson", jsonRequest).toString();
			String respContent = Http.http_post(url, requestString);
			Billing billing = Billing.parseBilling2(new JSONObject(respContent));
			if(billing != null) {
				// The parsed billing is enriched with the store order id and payload fields so the
				// 185 handler and the host see the full order.
				billing.setIabOrderId(purchase.getOrderId());
				billing.setServerId(pubload[0]);
				billing.setProductId(pubload[3]);
				billing.setCparam(pubload[5]);
				billing.setExtraData(pubload[5]);
			}

			// Error code -505 is treated as success: the order already exists on the server, so
			// the purchase can be consumed. Both success branches post status 0 with the billing
			// and return "true".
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
		// Reached on any exception or when the server gives no order id; posts status 2 with the
		// reason and no billing object.
		uiHandler.sendMessage(uiHandler.obtainMessage(185, new Result(2, reason,null,"")));
		return responseString;
	}

	// Consumes one purchase through the billing helper. If the helper is not ready, setupGoogleIAB
	// with id 1881 runs this method again with the same purchase after setup succeeds.
	public void ConsumeGoogleIABOwnedPurchase(Purchase purchase) {
		PassportLog.debug("UzoneService", "ConsumeGoogleIABOwnedPurchase(" + purchase + ")...");

		if(mIabHelperIsEnabled){
			try {
				// Clears any async operation the helper still marks as running, so this consume is
				// not refused.
				mHelper.flagEndAsync();
				mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
					@Override
					public void onConsumeFinished(Purchase purchase, IabResult result) {
						// The result goes out as a 185 message with no billing object: status 2 on
						// failure, 0 on success.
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
		// Queries every owned purchase and hands all of them to launchConsumeMultiFlow. The 182
		// handler calls this after each non-link sign-in, so purchases left unconsumed are picked
		// up.
		PassportLog.debug("UzoneService", "ConsumeGoogleIABOwnedPurchases()...");
		if(mIabHelperIsEnabled){
			try {
				mConsumeErrorList.clear();
				mHelper.flagEndAsync();

				mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
						// A failed query is only logged here; no 185 message is posted for it.
						PassportLog.debug("UzoneService", "onQueryInventoryFinished(),result:" + result + ",Owned.size:" + inventory.getAllOwnedSkus().size());
						if (result.isSuccess()) {
							launchConsumeMultiFlow(inventory.getAllPurchases());
						}
					}
				});
			}catch (Exception e){}
		}else{
			// Id 1882 reruns this method once billing setup succeeds.
			setupGoogleIAB(1882, false);
		}
	}

	// Receives the result of the native share dialog, delivered when onActivityResult forwards to
	// uiHelper with this callback.
	FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
	    @Override
	    public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	    	PassportLog.debug("UzoneService", "dialogCallback:Success!");
	    	PassportLog.debug("UzoneService", "dialogCallback>onComplete>pendingCall:" + pendingCall);
	    	PassportLog.debug("UzoneService", "dialogCallback>onComplete>data:" + data);
			JSONObject jsonShare = new JSONObject();
			// Each entry of the result Bundle is copied into the JSON sent to the host; an entry
			// that JSONObject rejects is skipped.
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

	// Every session state change, from opening, permission requests or uiHelper, goes to
	// onSessionStateChange.
	Session.StatusCallback facebookCallback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	        onSessionStateChange(session, state, exception);
	    }
	};
	
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {
		// Each case casts msg.obj to Result, so every sender must post a Result, and case 195 also
		// needs an Object[] of request type and JSON.
		public void handleMessage(Message msg) {
			Result result = null;
			Object obj = null;
			switch (msg.what) {
			case 197: // version check
				result = (Result) msg.obj;
				obj = result.getObject();
				// The dialog appears only on success; a failed version sync shows nothing.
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
				// Element 0 is the RequestType and element 1 the JSON text, or null when the
				// request failed.
				Object[] objArry = (Object[])result.getObject();
				RequestType type = (RequestType)objArry[0];
				if(objArry[1] != null){
					userinfo = (String)objArry[1];
				}
				callback.onRequestFinished(result,type,userinfo);
				break;
			case 200: // password retrieval finished
				result = (Result) msg.obj;
				// Only the RetrieveUser service, which changes the password, is handled here: the
				// user is told it worked and the login chooser is opened again.
				if(result.getServiceName().equals("RetrieveUser")){
					Toast.makeText(mCurrActivity,"Successful",Toast.LENGTH_LONG).show();
					doAuth(null, null, null, null, AuthType.AuthCenter);
				}
				break;
			case 1821: // logout
				result = (Result) msg.obj;
				obj = result.getObject();
				// Only a successful logout closes the main dialog and drops the pending Auth; the
				// host hears about every outcome.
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
				// The new config is merged first and reInit then rebuilds Facebook and billing
				// with it; each step has its own try so a failure in one does not skip the other
				// or the callback.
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
					// mPendingAuth must still be set here. If it is null, this call throws, the
					// catch at the end swallows it, and the host gets no callback.
					boolean isBinding = mPendingAuth.isLinkAction();
					boolean isCallback = mPendingAuth.isCallback();
					if(result.isSuccess()) {
						User user = (User)obj;

						dismissMainDialog();
						// saveAccount merges the server's user JSON into the stored account; the
						// name and password set by doReg on User.current are then saved as
						// defaults for the Passport branch of doAuth.
						saveAccount(user.getOriginalJson());

						mConfig.put(Config.DEFAULT_ACCOUNT_NAME, User.current.getName());
						mConfig.put(Config.DEFAULT_ACCOUNT_PWD,  User.current.getPwd());
						mConfig.commit();
						// Only a real sign-in, not a link, removes the entry views, records a new
						// account, consumes owned purchases and replays a purchase that was
						// waiting for login.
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
						// Special failures below show their own message and return early, which
						// skips the retry dialog, the button reset and the host callback.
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
							// A failed send-code request restores the send button that
							// showChagePwd disabled and stops its countdown, using the mSendCode
							// and timer fields that dialog set up.
							if(result.getServiceName().equals("ForgetPassword")){
								Toast.makeText(mCurrActivity,"Send verification code failure!",Toast.LENGTH_SHORT).show();

								Drawable normal = mCurrActivity.getResources().getDrawable(R.drawable.com_uzone_games_account_bt_fw);
								String str = mCurrActivity.getResources().getString(R.string.com_meldenia_login_change_pwd_sendcode);

								mSendCode.setText(str);
								mSendCode.setBackground(normal);
								mSendCode.setClickable(true);
								
								timer.cancel();
								return;
							}
							// Any other failure offers a retry dialog whose button calls doAuth
							// with the same pending Auth.
							PopupAuthRetryDialog();
						}
						// Buttons come back and the spinner closes on every failure path that
						// reaches here; a failed link attempt also drops its pending Auth.
						enablleAuthButton();
						
						if(isBinding)
							removePendingAuth();
					}
					// The host hears only about attempts whose Auth asks for a callback; success
					// also hands the ppid to AppsFlyer as the customer user id.
					if(isCallback) {
						if(obj instanceof User){
							AppsFlyerLib.getInstance().setCustomerUserId(((User)obj).getPpid());
						}
						callback.onAuthFinished(result, obj instanceof User?(User)obj:null);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				break;
			case 185: // billing
				result = (Result) msg.obj;
				PassportLog.debug("UzoneService", "Constant.REQ_CODE_BILLING:result.getMessage:"+result.getMessage());
				obj = result.getObject();

				// Cleared first so the waiting purchase is not replayed a second time, whatever
				// the outcome.
				removePendingBill();
				if(result.isSuccess()) {
					try {
						Billing billing = (Billing)obj;
						PassportLog.debug("UzoneService", "billing.getStatus():"+billing.getStatus());
						// Statuses 5 and 6 end the order. Any other status starts an order-state
						// query through GetPayMain with the order id, passing true, 5 and 5 and a
						// copy of the billing to the query task.
						if(billing.getStatus() != 5 && billing.getStatus() != 6) {
							// order not settled yet: keep querying its state
							JSONObject joOut = new JSONObject();
							joOut.putOpt("payid",billing.getOrderId());
							String orderConfirmURL = mConfig.optString(Config.BILL_BASE_URI);
							String requestString = JsonUtils.getRequestJSON("GetPayMain", joOut).toString();
							new AsyncTaskOrderQuery(UzoneService.this).executeOnExecutor(Executors.newCachedThreadPool(),
									orderConfirmURL, requestString,true, 5,5,new Billing(billing));
						}else if(billing.getStatus() == 5){
							double money =  Double.parseDouble(billing.getPayMoney());
							mAnalyticsManager.doTrack(AnalysisType.MELDENIA_Purchase,money);
						}

					} catch(Exception e) {
					}
				}
				// The host always gets onBillingFinished here, even when the follow-up above
				// failed.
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
				// The result object is the list of linked account types used by
				// OnFindBindingAccountFinished.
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
				// On connect, any remembered screen is opened once. pendingDisplay is reset before
				// the screen starts so a later reconnect does not open it again. Marking Games as
				// enabled makes initGoogleApiClient_Games connect on its own at the next start.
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
					// A suspended connection is simply reconnected.
					mGoogleApiClient_Games.connect();
				}
			};

	GoogleApiClient.OnConnectionFailedListener GamesOnConnFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			PassportLog.debug("UzoneService", "onConnectionFailed(): attempting to resolve,connectionResult:" + connectionResult);
			// Only failures with a resolution are handled: the resolution screen returns to
			// onActivityResult under RC_SIGN_IN_GAMES. If it cannot be started, a plain reconnect
			// is tried; failures without a resolution are left as they are.
			if(connectionResult.hasResolution()){
				try {
					connectionResult.startResolutionForResult(mCurrActivity, RC_SIGN_IN_GAMES);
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
		// The client is built once with the games scope and reused; every call asks it to connect,
		// and a connected client reports onConnected again.
		if(mGoogleApiClient_Games == null){
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mCurrContext);
			builder.addConnectionCallbacks(GamesConnCallback);
			builder.addOnConnectionFailedListener(GamesOnConnFailedListener);
			builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
			mGoogleApiClient_Games =  builder.build();
		}

		mGoogleApiClient_Games.connect();
	}
	// Facebook sign-in in two steps. pendingAction is set first so that, when the session opens,
	// onSessionStateChange reaches handlePendingAction, which runs NewMeRequest. An already open
	// session goes straight to NewMeRequest. The spinner is closed by NewMeRequest's callback or
	// by enablleAuthButton on failure.
	void FacebookAuth()
	{
		pendingAction = RequestType.FACEBOOK_AUTH;
		
		disableAuthButton();

		AndroidHelper.showProgressDialog(mCurrContext, mCurrContext.getString(R.string.com_meldenia_signing_in));

		Session session = ObtainFacebookActiveSession();
		if (session.isOpened()) {
			NewMeRequest();
		} else {
			OpenFacebookSessionForRead();
		}
	}
	
	// Google sign-in: without Play services the platform error dialog is shown instead. Otherwise
	// the client connects, onConnected calls updateButtons(true), and that continues the pending
	// Auth as a Google login or a Google link.
	void GoogleAuth()
	{
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mCurrContext) != ConnectionResult.SUCCESS) {
			showDialog(1);
		} else {
			disableAuthButton();

			PassportLog.debug("UzoneService", "mConnectionResult1:" + mConnectionResult);
			
			// The spinner must be up before connect, because onConnectionFailed only starts a
			// resolution while the progress dialog is showing.
			AndroidHelper.showProgressDialog(mCurrContext, mCurrContext.getString(R.string.com_meldenia_signing_in));
			
			mShouldResolve = true;
			mGoogleApiClient_Plus.connect();
		}
	}
	
	// Guest sign-in uses the device UDID; see the Guest branch of doAuth.
	void GuestAuth(final Auth auth)
	{
		disableAuthButton();
		doAuth(auth.setAuthType(AuthType.Guest));
	}
	
	// Shares a link through the native share dialog, built from a copy of pendingBundle. If no
	// builder can be made, for example when the bundle has no picture, the build call throws and
	// the catch falls back to ShareToFacebookTimeline. pendingBundle is cleared only after a
	// dialog is presented, so the fallback still sees the caller's parameters.
	void FacebookShareDialog()
	{
		try {
			boolean canPresentShareDialog = FacebookDialog.canPresentShareDialog(mAppContext, 
					FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
			PassportLog.debug("UzoneService", "canPresentShareDialog:" + canPresentShareDialog);
			
			FacebookDialog.ShareDialogBuilder shareDialogBuilder;
			Bundle bundle = new Bundle(pendingBundle);
			shareDialogBuilder = createShareDialogBuilderForLink(bundle);
			FacebookDialog shareDialog = shareDialogBuilder.build();
			if (shareDialog != null) {
				// The pending call is tracked so uiHelper can deliver the result to dialogCallback
				// from onActivityResult.
				uiHelper.trackPendingDialogCall(shareDialog.present());
			}

			ResetPendingAction();
			pendingBundle.clear();
		} catch (Exception e) {
			ShareToFacebookTimeline();
		}
	}

	// With a closed session it first opens one for reading; pendingAction, set by doRequest, makes
	// handlePendingAction run the delete once the session opens.
	void DeleteFacebookGameRequests() {
		PassportLog.debug("UzoneService", "DeleteFacebookGameRequests:");

		if (ObtainFacebookActiveSession().isOpened()) {
			NewDeleteGameRequests();
		} else {
			OpenFacebookSessionForRead();
		}
	}

	// Fetches the signed-in Facebook user and continues the pending Auth. A null user posts an
	// auth failure with AuthType.Facebook as the object. With no pending Auth nothing further
	// happens. A link action binds the Facebook id to the current ppid with type "3"; otherwise
	// the id is used to sign in.
	void NewMeRequest() {
		final Session session = Session.getActiveSession();
		PassportLog.debug("UzoneService", 
				"newMeRequest session:" + session + 
				" cachedFacebookGraphUser:" + mFacebookGraphUser);

		Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				AndroidHelper.dismissProgressDialog();

				PassportLog.debug("UzoneService", 
						"Request.newMeRequest onCompleted user:" + user + 
						" response:" + response);
				
				mFacebookGraphUser = user;
				if (mFacebookGraphUser == null) {
					uiHandler.sendMessage(uiHandler.obtainMessage(182, new Result(
							2, "response.getError:" + response.getError(), AuthType.Facebook, "")));
				} else {
					if (mPendingAuth != null) {
						if (!mPendingAuth.isLinkAction()) {
							doAuth(mPendingAuth.setAuthType(AuthType.Facebook));
						} else {
							bindingAccount(User.current.getPpid(), "3",
									mFacebookGraphUser.getId());
						}
					}
				}
			}
		}).executeAsync();
	}
	
	// Reads invitable friends with picture, name and id. The raw response goes back as JSON in a
	// 195 message; a missing or unparsable response becomes status 2 with a null JSON.
	void NewMyAllFriendsRequest() {
		Session session = Session.getActiveSession();

		PassportLog.debug("UzoneService", "NewMyAllFriendsRequest.session:"
				+ session + " cachedFacebookGraphUser:" + mFacebookGraphUser);
		
		Bundle params = new Bundle();
		params.putString("fields", "picture{height,is_silhouette,url,width},name,id");
		
		Request request = new Request(session, "/me/invitable_friends", params,
				HttpMethod.GET, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {

						PassportLog.debug("UzoneService",
								"NewMyFriendsRequest onCompleted response.getRawResponse:"
										+ response.getRawResponse());

						RequestType requestType = RequestType.FACEBOOK_QUERY_ALL_FRIENDS;

						try {
							String rawResponse = response.getRawResponse();
							JSONObject jObject = new JSONObject(rawResponse);

							uiHandler.sendMessage(uiHandler.obtainMessage(195,
									new Result(0, "Success!", new Object[] { requestType, jObject.toString() }, "")));
						} catch (Exception e) {
							uiHandler.sendMessage(uiHandler.obtainMessage(195,
									new Result(2, e.getMessage(), new Object[] { requestType, null }, "")));
						}
					}
				});

		request.executeAsync();
	}
	
	// Same as NewMyAllFriendsRequest but for /me/friends without the id field, reported as
	// FACEBOOK_QUERY_APP_FRIENDS.
	void NewMyFriendsRequest() {
		Session session = Session.getActiveSession();

		PassportLog.debug("UzoneService", "NewMyFriendsRequest.session:"
				+ session + " cachedFacebookGraphUser:" + mFacebookGraphUser);
		
		Bundle params = new Bundle();
		params.putString("fields", "picture{height,is_silhouette,url,width},name");
		Request request = new Request(session, "/me/friends", params,
				HttpMethod.GET, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {

						PassportLog.debug("UzoneService",
								"NewMyFriendsRequest onCompleted response.getRawResponse:"
										+ response.getRawResponse());

						RequestType requestType = RequestType.FACEBOOK_QUERY_APP_FRIENDS;

						try {
							String rawResponse = response.getRawResponse();
							JSONObject jObject = new JSONObject(rawResponse);

							uiHandler.sendMessage(uiHandler.obtainMessage(195,
									new Result(0, "Success!", new Object[] { requestType, jObject.toString() }, "")));
						} catch (Exception e) {
							uiHandler.sendMessage(uiHandler.obtainMessage(195,
									new Result(2, e.getMessage(), new Object[] { requestType, null }, "")));
						}
					}
				});

		request.executeAsync();
	}

	// Shows the requests dialog with pendingBundle as its parameters and maps the outcome to a 195
	// message. Cancellation or no "request" value gives status 1, any other error status 2, and a
	// sent request status 0 with every returned value copied into the JSON.
	void NewSendGameRequests() {
		PassportLog.debug("UzoneService", "NewSendGameRequests>pendingBundle:"
				+ pendingBundle);

		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(
				mCurrActivity, Session.getActiveSession(), pendingBundle))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						PassportLog.debug("UzoneService",
								"NewSendGameRequests>onComplete>values:"
										+ values);

						Message msg = uiHandler.obtainMessage(195);
						RequestType requestType = RequestType.FACEBOOK_SEND_GAME_REQUESTS;
						
						if (error != null) {
							if (error instanceof FacebookOperationCanceledException) {
								msg.obj = new Result(1, "Request canceled", new Object[] { requestType, null }, "");
							} else {
								msg.obj = new Result(2, "Network Error", new Object[] { requestType, null }, "");
							}
						} else {
							final String requestId = values.getString("request");
							if (requestId != null) {
								
								JSONObject jObject = new JSONObject();
								Iterator<String> keys = values.keySet().iterator();
								while(keys.hasNext()){
									String key = keys.next();
									try {
										jObject.put(key, values.get(key));
									} catch (JSONException e) {
									}
								}
								
								msg.obj = new Result(0, "Request sent", new Object[] { requestType, jObject.toString() }, "");
							} else {
								msg.obj = new Result(1, "Request canceled", new Object[] { requestType, null }, "");
							}
						}

						uiHandler.sendMessage(msg);
					}

				}).build();
		requestsDialog.show();
	}
	
	// Publishes pendingBundle to the feed. share_way "api" posts to /me/feed and "dialog", the
	// default, shows the feed dialog; any other value does nothing. pendingBundle is changed in
	// place when its picture name is resolved.
	@SuppressLint("DefaultLocale")
	void NewPublishFeedRequest() {
		final Session session = Session.getActiveSession();

		PassportLog.debug("UzoneService", "NewPublishFeedRequest.session:"
				+ session + " pendingBundle:" + pendingBundle);

		// a relative picture name is resolved against the CDN path
		if (pendingBundle.containsKey("picture")) {
			// The check ignores case and the name keeps its own; any name containing "http"
			// anywhere is left unchanged.
			String picture = pendingBundle.getString("picture");
			if (!picture.toLowerCase().contains("http")) {
				pendingBundle.putString("picture", mConfig.getAppCDNPath() + picture);
			}
		} else {
			PassportLog.debug("UzoneService", "Error when share: 'picture' parameter not found!");
		}

		PassportLog.debug("UzoneService", "NewPublishFeedRequest.pendingBundle:" + pendingBundle);

		// Every outcome becomes a 183 message: 0 for a post, 1 for a cancel, 2 for an error.
		String shareWay = pendingBundle.getString("share_way", "dialog");
		if (shareWay.equalsIgnoreCase("api")) {
			Request request = new Request(session, "/me/feed", pendingBundle,
					HttpMethod.POST, new Request.Callback() {
						@Override
						public void onCompleted(Response response) {

							PassportLog.debug("UzoneService",
									"NewPublishFeedRequest onCompleted response.getRawResponse:"
											+ response.getRawResponse());

							try {
								String rawResponse = response.getRawResponse();
								JSONObject jObject = new JSONObject(rawResponse);

								uiHandler.sendMessage(uiHandler.obtainMessage(
										183, 
										new Result(0, "Success!", jObject.toString(), "")));
							} catch (Exception e) {
								uiHandler.sendMessage(uiHandler.obtainMessage(
										183, 
										new Result(2, e.getMessage(), null, "")));
							}
						}
					});
			request.executeAsync();
		} else if (shareWay.equalsIgnoreCase("dialog")) {
			WebDialog requestsDialog = (new WebDialog.FeedDialogBuilder(
					mCurrContext, session, pendingBundle))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {

						@Override
						public void onComplete(Bundle values,
								FacebookException error) {
							PassportLog.debug("UzoneService",
									"NewPublishFeedRequest>onComplete>values:" + values);

							// For example, a dialog closed without posting returns no post_id and
							// is reported as a cancel with status 1.
							if (error == null) {
								// When the story is posted, echo the success and
								// the post Id.
								final String postId = values.getString("post_id");
								if (postId != null) {
									JSONObject jObject = new JSONObject();
									try {
										jObject.put("post_id", postId);
									} catch (JSONException e) {
									}

									uiHandler.sendMessage(uiHandler.obtainMessage(
											183, 
											new Result(0, "Posted Successfully!", 
													jObject.toString(), "")));
								} else {
									// No post id: the post was canceled
									uiHandler.sendMessage(uiHandler.obtainMessage(
											183, 
											new Result(1, "Post canceled", null, "")));
								}
							} else if (error instanceof FacebookOperationCanceledException) {
								// The dialog was canceled
								uiHandler.sendMessage(uiHandler.obtainMessage(
										183, 
										new Result(1, error.getMessage(), null, "")));
							} else {
								// Generic, ex: network error
								uiHandler.sendMessage(uiHandler.obtainMessage(
										183, 
										new Result(2, error.getMessage(), null, "")));
							}
						}

					}).build();
			requestsDialog.show();
		}
	}
	
	// Reads the user's app requests with action type, message, object, sender and data, and
	// returns the raw JSON as FACEBOOK_QUERY_GAME_REQUESTS.
	void NewQueryGameRequests() {
		PassportLog.debug("UzoneService", "NewQueryGameRequests:");

		Bundle params = new Bundle();
		params.putString("fields", "action_type,message,object,from,data");
		Request request = new Request(Session.getActiveSession(), 
				"/me/apprequests", params, HttpMethod.GET,	new Request.Callback() {

					@Override
					public void onCompleted(Response response) {

						PassportLog.debug("UzoneService",
								"NewQueryGameRequests onCompleted response.getRawResponse:"
										+ response.getRawResponse());

						RequestType requestType = RequestType.FACEBOOK_QUERY_GAME_REQUESTS;

						try {
							String rawResponse = response.getRawResponse();
							JSONObject jObject = new JSONObject(rawResponse);

							uiHandler.sendMessage(uiHandler.obtainMessage(195,
									new Result(0, "Success!", new Object[] { requestType, jObject.toString() }, "")));
						} catch (Exception e) {
							uiHandler.sendMessage(uiHandler.obtainMessage(195,
									new Result(2, e.getMessage(), new Object[] { requestType, null }, "")));
						}
					}
				});
		request.executeAsync();
	}

	// Issues a DELETE on the graph root, so what gets deleted comes entirely from pendingBundle's
	// parameters.
	void NewDeleteGameRequests() {
		PassportLog.debug("UzoneService", "NewDeleteGameRequests>pendingBundle:"
				+ pendingBundle);

		Request request = new Request(
	        Session.getActiveSession(), 
	        "/",
	        pendingBundle, 
	        HttpMethod.DELETE, 
	        new Request.Callback() {
	            @Override
	            public void onCompleted(Response response) {
	            	PassportLog.debug("UzoneService", "onCompleted.response:" + response);
	            	PassportLog.debug("UzoneService",
								"NewDeleteGameRequests onCompleted response.getRawResponse:"
										+ response.getRawResponse());

					RequestType requestType = RequestType.FACEBOOK_DELETE_GAME_REQUESTS;

					try {
						String rawResponse = response.getRawResponse();
						JSONObject jObject = new JSONObject(rawResponse);

						uiHandler.sendMessage(uiHandler.obtainMessage(195,
								new Result(0, "Success!", new Object[] { requestType, jObject.toString() }, "")));
					} catch (Exception e) {
						uiHandler.sendMessage(uiHandler.obtainMessage(195,
								new Result(2, e.getMessage(), new Object[] { requestType, null }, "")));
					}
	            }
	    }); 
		request.executeAsync();
	}

	// Reuses the active session unless there is none or it is closed. Otherwise it builds a new
	// one with the configured app id and makes it active. The returned session may still be
	// unopened, so callers check isOpened.
	Session ObtainFacebookActiveSession() {
		Session session = Session.getActiveSession();
		if (session == null || isSessionStateClosed(session)) {
			String facebookAppId = mConfig.getFacebookAppId();
			session = new Session.Builder(mCurrContext).setApplicationId(facebookAppId).build();
			Session.setActiveSession(session);
		}

		PassportLog.debug("UzoneService", "ObtainFacebookActiveSession.session:" + session);
		return session;
	}

	// A successful link reloads the linked accounts, which refreshes the open account dialog
	// through OnFindBindingAccountFinished; a failure only shows the server message.
	void OnBindingAccountFinished(Result result) {
		if (result.isSuccess()) {
			findBindingAccount(User.current.getPpid());
		} else {
			Toast.makeText(mCurrContext, result.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	// Maps a request type to the entry point that starts it again; types without a case are
	// ignored.
	void OnClickPGRetry(RequestType type) {
		switch (type) {
			case FACEBOOK_AUTH:
				FacebookAuth();
				break;
			case FACEBOOK_SHARE_TO_TIMELINE:
				RquestNewPublishFeedPermissions();
				break;
			case FACEBOOK_QUERY_APP_FRIENDS:
				RquestNewReadUserFriendsPermissions();
				break;
			case FACEBOOK_SEND_GAME_REQUESTS:
				SendFacebookGameRequests();
				break;
			case FACEBOOK_QUERY_GAME_REQUESTS:
				QueryFacebookGameRequests();
				break;
			case FACEBOOK_DELETE_GAME_REQUESTS:
				DeleteFacebookGameRequests();
				break;
			default:
				break;
		}
	}

	// Shows the account dialog for the current user, with data being the list of linked types
	// checked by updateLinkState (3 for Facebook, 4 for Google). A failed lookup shows nothing.
	@SuppressLint("InflateParams")
	void OnFindBindingAccountFinished(Result result, Object data) {
		if (result.isSuccess()) {
			List list = (List) data;
			PassportLog.debug("UzoneService", "" + list);

			// refresh the open account dialog instead of building a new one
			if (mMainDialog != null && mMainDialog.isShowing()) {
				updateLinkState(list);
				return;
			}

			View view = LayoutInflater.from(mAppContext).inflate(R.layout.com_meldenia_dialog_account, null);
			mAccountStatus = (TextView) view.findViewById(R.id.com_meldenia_title_text);
			ImageView closeImage = (ImageView) view.findViewById(R.id.com_meldenia_image_close);
			RelativeLayout facebookLayout = (RelativeLayout) view.findViewById(R.id.com_meldenia_account_facebook);
			RelativeLayout googleLayout = (RelativeLayout) view.findViewById(R.id.com_meldenia_account_google);
			TextView facebookLabel = (TextView) view.findViewById(R.id.com_meldenia_link_facebook_label);
			TextView googleLabel = (TextView) view.findViewById(R.id.com_meldenia_link_google_label);
			mLinkToFacebook = (Button) view.findViewById(R.id.com_meldenia_link_facebook);
			mLinkToGoogle = (Button) view.findViewById(R.id.com_meldenia_link_google);
			Button deauthButton = (Button) view.findViewById(R.id.com_meldenia_deauth);

			setTypeface(mAccountStatus, mTypeFace);
			setTypeface(facebookLabel, mTypeFace);
			setTypeface(googleLabel, mTypeFace);
			setTypeface(mLinkToFacebook, mTypeFace);
			setTypeface(mLinkToGoogle, mTypeFace);
			setTypeface(deauthButton, mTypeFace);

			// Each provider row is shown only when that login method is enabled in the config.
			if (mConfig.isFacebookLoginEnabled()) {
				facebookLayout.setVisibility(View.VISIBLE);
			} else {
				facebookLayout.setVisibility(View.GONE);
			}
			if (mConfig.isGoogleLoginEnabled()) {
				googleLayout.setVisibility(View.VISIBLE);
			} else {
				googleLayout.setVisibility(View.GONE);
			}

			updateLinkState(list);

			closeImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissMainDialog();
				}
			});

			mLinkToFacebook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Linking first signs the provider out, waits 2 seconds behind a spinner, then
					// starts a fresh sign-in with a new pending Auth. NewMeRequest and
					// updateButtons check that Auth with isLinkAction and bind instead of logging
					// in.
					doDeauth(AuthType.Facebook);
					AndroidHelper.showProgressDialog(mCurrContext, "loading...");
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							AndroidHelper.dismissProgressDialog();
							mPendingAuth = new Auth(false, true, null, null, null, null,
									AuthType.AuthCenter);
							FacebookAuth();
						}
					}, 2000L);
				}
			});

			mLinkToGoogle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doDeauth(AuthType.Google);
					AndroidHelper.showProgressDialog(mCurrContext, "loading...");
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							AndroidHelper.dismissProgressDialog();
							mPendingAuth = new Auth(false, true, null, null, null, null,
									AuthType.AuthCenter);
							GoogleAuth();
						}
					}, 2000L);
				}
			});

			// The logout button runs the full sign-out in doDeauth.
			deauthButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doDeauth();
				}
			});

			mMainDialog = new Dialog(mCurrActivity, R.style.com_meldenia_dialog4);
			mMainDialog.setContentView(view);
			mMainDialog.setCanceledOnTouchOutside(false);
			mMainDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mMainDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mMainDialog.show();
		}
	}

	// Both open helpers act on the active session, so ObtainFacebookActiveSession must have run
	// first; results come back through facebookCallback.
	void OpenFacebookSessionForPublish(String... permissions) {
		Session.getActiveSession().openForPublish(
				new Session.OpenRequest(mCurrActivity).setPermissions(permissions).setCallback(facebookCallback));
	}

	void OpenFacebookSessionForRead(String... permissions) {
		Session.getActiveSession().openForRead(
				new Session.OpenRequest(mCurrActivity).setPermissions(permissions).setCallback(facebookCallback));
	}

	// Shows the current game's announcement if one is running. Entries for other games are
	// skipped, and the first entry for this game decides: if active and within its date range the
	// dialog opens, otherwise the method returns without it. No entry for this game, or any parse
	// error, also means no dialog.
	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	void PopupNoticeDialog(JSONObject announcements) {
		PassportLog.debug("UzoneService",
				"PopupNoticeDialog() User.isAuthSuccess="
						+ User.isAuthSuccess());
		String AnnouncementUrl = null;
		String now_date_string = null;
		try {
			JSONArray announcementArray = announcements
					.getJSONArray("announcement");
			for (int i = 0; i < announcementArray.length(); i++) {
				JSONObject announcement = announcementArray.getJSONObject(i);

				String game_id = announcement.getString("game_id");
				// 活动信息仅针对当前游戏
				if (!mConfig.optString(Config.APP_ID).equalsIgnoreCase(game_id)) {
					continue;
				}
				AnnouncementUrl = announcement.getString("announcement_url");
				String isActiveValue = announcement.getString("active");// 0/1
				boolean isActive = "1".equals(isActiveValue);

				// Dates are parsed as yyyy-MM-dd in the entry's time zone, falling back to a fixed
				// zone when the field is empty.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				String time_zoneStr = announcement.getString("time_zone").trim();
				if (StringUtils.isEmpty(time_zoneStr)) {
					time_zoneStr = "America/Los_Angeles";
				}
				TimeZone tz = TimeZone.getTimeZone(time_zoneStr);
				format.setTimeZone(tz);

				// The end day counts as a whole day: a date D parses to midnight starting D, and
				// adding 86,400,000 ms moves the limit to midnight ending D.
				long start_date = format.parse(announcement.getString("start_date"))
						.getTime();
				// 加上一天 24*60*60*1000;
				long end_date = format.parse(announcement.getString("end_date"))
						.getTime() + 24 * 60 * 60 * 1000;

				Calendar calendar = Calendar.getInstance(tz);
				// This is the current instant in epoch milliseconds; the zone only affects the
				// parsed dates and the displayed server time.
				long now_date = calendar.getTimeInMillis();
				SimpleDateFormat sDateFormat = new SimpleDateFormat();
				sDateFormat.setTimeZone(tz);

				now_date_string = sDateFormat.format(Calendar.getInstance(tz).getTime());
				PassportLog.debug("UzoneService", "time_zone:" + time_zoneStr
						+ ",start_date:" + start_date + ",end_date:"
						+ end_date + ",now_date:" + now_date);

				if (isActive && now_date >= start_date && now_date <= end_date) {
					break;
				}
				// 不处理弹出广告
				return;
			}
			if (AnnouncementUrl == null) {
				return;
			}
		} catch (Exception e) {
			PassportLog.debug("UzoneService", "error");
			e.printStackTrace();
			return;
		}

		String url = AnnouncementUrl;
		// 1、初始化界面：
		View content = LayoutInflater.from(mAppContext).inflate(
				R.layout.com_meldenia_dialog_notice, null);
		ImageView imageView_close = (ImageView) content
				.findViewById(R.id.com_meldenia_image_close);
		WebView webView = (WebView) content
				.findViewById(R.id.com_meldenia_webview);

		TextView servleTimeTxt = (TextView) content
				.findViewById(R.id.com_meldenia_server_time);
		// Shows the server time in the announcement's time zone, formatted when the entry was
		// checked.
		servleTimeTxt.setText("Server Time:\r\n"+now_date_string);
		
		final ProgressBar progressBar = new ProgressBar(mCurrContext);
		progressBar.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(params);
		// The client only logs page loads; setting it keeps links inside the WebView.
		webView.setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, String url) {
				PassportLog.debug("UzoneService", "announcement:onPageFinished()");
			}
		});
		webView.loadUrl(url);
		Button cancel = (Button) content.findViewById(R.id.com_meldenia_ok);
		setTypeface(cancel, mTypeFace); // TypeFace

		// 关闭
		imageView_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		// ok
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissNoticeDialog();
			}
		});

		// The notice dialog is created once and reused, with fresh content set below.
		if (mNoticeDialog == null) {
			mNoticeDialog = new Dialog(mCurrActivity,
					R.style.com_meldenia_dialog4);
		}
		// Back on key-down closes the notice, and returning true consumes every key so no other
		// key reaches the dialog.
		mNoticeDialog.setOnKeyListener(new Dialog.OnKeyListener() { // 禁用back哭
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							dismissNoticeDialog();
						}
						return true;
					}
				});

		mNoticeDialog.setContentView(content);
		mNoticeDialog.setCanceledOnTouchOutside(false);
		mNoticeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		mNoticeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mNoticeDialog.show();
	}

	// Prompts for an update when the installed version is not listed as valid. Entries without
	// game_id or for other games are skipped. The first entry for this game decides: inactive
	// means no prompt; active with the current version name in its valid array means no prompt;
	// otherwise the prompt opens.
	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	void PopupVersionDialog(JSONObject versions) {
		PassportLog.debug("UzoneService",
				"PopupVersionDialog() User.isAuthSuccess="
						+ User.isAuthSuccess());
		String AnnouncementUrl = null;
		String version_url = null;
		try {
			JSONArray versionArray = versions.getJSONArray("versions");
			JSONObject version;
			for (int i = 0; i < versionArray.length(); i++) {
				version = versionArray.getJSONObject(i);
				if (!version.has("game_id")) {
					continue;
				}
				String game_id = version.getString("game_id");
				if (!mConfig.optString(Config.APP_ID).equalsIgnoreCase(game_id)) {
					continue;
				}
				AnnouncementUrl = version.getString("announcement_url"); // 公告地址
				version_url = version.getString("store_url"); // 当前版本地址
				// 版本信息
				String active = version.getString("active"); // 当前版本状态
				String valids   = version.getJSONArray("valid").toString();// 有效版本
				String versionName = AndroidHelper.getVersionName(mAppContext);
				PassportLog.debug("UzoneService", "verName=" + versionName);
				PassportLog.debug("UzoneService", "active:" + active
						+ ",valids:" + valids);

				if ("1".equals(active)) {
					// The quoted name must stand whole in the JSON text of the valid array, so "1.1"
					// does not match an entry "1.10". A match means no prompt is shown.
					if (valids.contains(JSONObject.quote(versionName))) {
						// 返回
						return;
					}
					break;
				}
				return;
			}
			// The announcement URL here only serves as the found flag; the prompt itself shows
			// fixed text.
			if (AnnouncementUrl == null) {
				return;
			}
		} catch (Exception e) {
			PassportLog.debug("UzoneService", "error");
			e.printStackTrace();
			return;
		}

		// 1、初始化界面：
		View content = LayoutInflater.from(mAppContext).inflate(
				R.layout.com_meldenia_dialog_notice, null);
		ImageView imageView_close = (ImageView) content
				.findViewById(R.id.com_meldenia_image_close);
		WebView webView = (WebView) content
				.findViewById(R.id.com_meldenia_webview);
		TextView accountTitleTxt = (TextView) content
				.findViewById(R.id.com_meldenia_account_title);
		accountTitleTxt.setText("Notice");
		TextView textView_content = (TextView) content
				.findViewById(R.id.com_meldenia_notice_content);
		textView_content.setGravity(Gravity.CENTER_HORIZONTAL);
		textView_content.setText("\r\n"
				+ mCurrContext
						.getString(R.string.com_meldenia_new_version_available)
				+ "\r\n" + "\r\n");
		textView_content.setVisibility(View.VISIBLE);

		Button cancel = (Button) content.findViewById(R.id.com_meldenia_ok);

		setTypeface(cancel, mTypeFace); // TypeFace
		// 1、添加退出按钮响应事件：
		imageView_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		// 打开商店地址
		final String storeUrl = version_url;
		// OK opens store_url with ACTION_VIEW; it does not dismiss the prompt.
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(storeUrl));
				mCurrContext.startActivity(intent);
			}
		});

		// A new dialog is built on each call and not kept in a field.
		Dialog dialog = new Dialog(mCurrActivity,
				R.style.com_meldenia_dialog4);// dialogStyle

		// 禁用back哭
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
					}
				}
				return true;
			}
		});

		dialog.setContentView(content);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.show();

	}

	// Offers guest sign-in; the guest button closes the dialog and calls GuestAuth with the Auth
	// passed in.
	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	void PopupAuthNoticeDialog(Auth auth) {
		PassportLog.debug("UzoneService", "PopupAuthNoticeDialog()");
		// 1、初始化界面：
		View content = LayoutInflater.from(mAppContext).inflate(
				R.layout.com_meldenia_dialog_notice, null);
		content.findViewById(R.id.com_meldenia_notice_content).setVisibility(
				View.VISIBLE);
		final ImageView imageView_close = (ImageView) content
				.findViewById(R.id.com_meldenia_image_close);
		imageView_close.setVisibility(ImageView.VISIBLE);
		content.findViewById(R.id.com_meldenia_webview).setVisibility(
				View.GONE);
		Button guest = (Button) content.findViewById(R.id.com_meldenia_ok);
		guest.setText("Continue as Guest");

		// 2、添加退出按钮响应事件：
		imageView_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissAuthNoticeDialog();
			}
		});
		// 3、guest
		guest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissAuthNoticeDialog();
				GuestAuth(auth);
			}
		});
		// 4、创建对话框：
		if (mAuthNoticeDialog == null) {
			mAuthNoticeDialog = new Dialog(mCurrActivity,
					R.style.com_meldenia_dialog4);// dialogStyle
		}
		// Back on key-down closes the dialog, and all keys are consumed.
		mAuthNoticeDialog.setOnKeyListener(new Dialog.OnKeyListener() { // 禁用back哭
					@Override
					public boolean onKey(DialogInterface Dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							dismissAuthNoticeDialog();
						}
						return true;
					}
				});

		mAuthNoticeDialog.setContentView(content);
		mAuthNoticeDialog.setCanceledOnTouchOutside(false);
		mAuthNoticeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		mAuthNoticeDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mAuthNoticeDialog.show();
	}

	// Asks the user to connect to Games; the button closes the dialog and calls ConnGames. It
	// shares mAuthRetryDialog with PopupAuthRetryDialog, so showing one replaces the other's
	// content.
	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	void PopupGamesRetryDialog() {
		PassportLog.debug("UzoneService", "PopupVersion() User.isAuthSuccess="
				+ User.isAuthSuccess());
		// 1、初始化界面：
		View content = LayoutInflater.from(mAppContext).inflate(
				R.layout.com_meldenia_dialog_notice, null);
		content.findViewById(R.id.com_meldenia_notice_content).setVisibility(
				View.VISIBLE);
		TextView accountTitleTxt = (TextView) content
				.findViewById(R.id.com_meldenia_account_title);
		accountTitleTxt.setText("uzone Games");
		ImageView imageView_close = (ImageView) content
				.findViewById(R.id.com_meldenia_image_close);
		imageView_close.setVisibility(ImageView.VISIBLE);
		content.findViewById(R.id.com_meldenia_webview).setVisibility(
				View.GONE);
		Button trytAgain = (Button) content
				.findViewById(R.id.com_meldenia_ok);
		TextView textView_content = (TextView) content
				.findViewById(R.id.com_meldenia_notice_content);

		textView_content.setGravity(Gravity.CENTER_HORIZONTAL);
		textView_content.setText("\r\n"
				+ mCurrContext
						.getString(R.string.com_meldenia_login_googlegames)
				+ "\r\n" + "\r\n");
		// 文字显示
		textView_content.setTextColor(0xFFFF8000);

		// 1、添加退出按钮响应事件：
		imageView_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissAuthRetryDialog();
			}
		});
		// TryAgain：继续
		trytAgain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissAuthRetryDialog();
				ConnGames();
			}
		});

		if (mAuthRetryDialog == null) {
			mAuthRetryDialog = new Dialog(mCurrActivity,
					R.style.com_meldenia_dialog4);// dialogStyle
		}
		// Back closes the dialog, and returning false leaves the key to the dialog's own handling.
		mAuthRetryDialog.setOnKeyListener(new Dialog.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface Dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							dismissAuthRetryDialog();
						}
						return false;
					}
				});

		mAuthRetryDialog.setContentView(content);
		mAuthRetryDialog.setCanceledOnTouchOutside(false);
		mAuthRetryDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		mAuthRetryDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mAuthRetryDialog.show();

	}

	// Shown after a failed sign-in; its only action retries with mPendingAuth, and doAuth ignores
	// a null Auth.
	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	void PopupAuthRetryDialog() {
		PassportLog.debug("UzoneService", "PopupVersion() User.isAuthSuccess="
				+ User.isAuthSuccess());
		// 1、初始化界面：
		View content = LayoutInflater.from(mAppContext).inflate(
				R.layout.com_meldenia_dialog_notice, null);
		content.findViewById(R.id.com_meldenia_notice_content).setVisibility(
				View.VISIBLE);
		TextView accountTitleTxt = (TextView) content
				.findViewById(R.id.com_meldenia_account_title);
		accountTitleTxt.setText("Uzone Games");
		final ImageView imageView_close = (ImageView) content
				.findViewById(R.id.com_meldenia_image_close);
		imageView_close.setVisibility(ImageView.VISIBLE);
		content.findViewById(R.id.com_meldenia_webview).setVisibility(
				View.GONE);
		Button trytAgain = (Button) content
				.findViewById(R.id.com_meldenia_ok);
		trytAgain.setText("TRY AGAIN");
		TextView textView_content = (TextView) content
				.findViewById(R.id.com_meldenia_notice_content);

		textView_content.setGravity(Gravity.CENTER_HORIZONTAL);
		textView_content.setText("\r\n"
				+ mCurrContext
						.getString(R.string.com_meldenia_authretry_content)
				+ "\r\n" + "\r\n");

		// 1、隐藏退出按钮：
		imageView_close.setVisibility(View.GONE);
		imageView_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		// TryAgain：继续
		trytAgain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissAuthRetryDialog();
				doAuth(mPendingAuth);
			}
		});

		if (mAuthRetryDialog == null) {
			mAuthRetryDialog = new Dialog(mCurrActivity,
					R.style.com_meldenia_dialog4);// dialogStyle
		}
		mAuthRetryDialog.setOnKeyListener(new Dialog.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface Dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							dismissAuthRetryDialog();
						}
						return false;
					}
				});

		mAuthRetryDialog.setContentView(content);
		mAuthRetryDialog.setCanceledOnTouchOutside(false);
		mAuthRetryDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		mAuthRetryDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mAuthRetryDialog.show();

	}

	// Asks for an age range and stores the chosen label under USER_AGE. The four radio buttons are
	// made exclusive by hand, each click unchecking the other three. The value is written at each
	// click but committed only by OK, which also refreshes the auth buttons through
	// enablleAuthButton. All keys are consumed, so OK is the only way out.
	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	void PopupAgeConfirmDialog(Auth auth) {
		PassportLog.debug("UzoneService", "PopupAgeConfirmDialog()");
		// 0、初始化界面：
		View content = LayoutInflater.from(mAppContext).inflate(
				R.layout.com_meldenia_dialog_ageconfirm, null);
		final RadioButton age1 = (RadioButton) content
				.findViewById(R.id.com_meldenia_age1);
		final RadioButton age2 = (RadioButton) content
				.findViewById(R.id.com_meldenia_age2);
		final RadioButton age3 = (RadioButton) content
				.findViewById(R.id.com_meldenia_age3);
		final RadioButton age4 = (RadioButton) content
				.findViewById(R.id.com_meldenia_age4);
		final Button ok = (Button) content.findViewById(R.id.com_meldenia_ok);
		setTypeface(ok, mTypeFace); // TypeFace

		// 1、添加按钮响应事件：
		age1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					mConfig.put(Config.USER_AGE, age1.getText());
				} catch (Exception e) {
				}
				ok.setEnabled(true);
				age2.setChecked(false);
				age3.setChecked(false);
				age4.setChecked(false);
			}
		});
		// age2
		age2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					mConfig.put(Config.USER_AGE, age2.getText());
				} catch (Exception e) {
				}
				ok.setEnabled(true);
				age1.setChecked(false);
				age3.setChecked(false);
				age4.setChecked(false);
			}
		});
		// age3
		age3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					mConfig.put(Config.USER_AGE, age3.getText());
				} catch (Exception e) {
				}
				ok.setEnabled(true);
				age1.setChecked(false);
				age2.setChecked(false);
				age4.setChecked(false);
			}
		});
		// age4
		age4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					mConfig.put(Config.USER_AGE, age4.getText());
				} catch (Exception e) {
				}
				ok.setEnabled(true);
				age1.setChecked(false);
				age2.setChecked(false);
				age3.setChecked(false);
			}
		});
		// ok
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissAgeConfirmDialog();
				try {
					mConfig.commit();
				} catch (Exception e) {
				}
				enablleAuthButton();
			}
		});

		// 2、创建对话框：
		if (mAgeConfirmDialog == null) {
			mAgeConfirmDialog = new Dialog(mCurrActivity,
					R.style.com_meldenia_dialog4);// dialogStyle
		}
		mAgeConfirmDialog.setOnKeyListener(new Dialog.OnKeyListener() { // 禁用back哭
					@Override
					public boolean onKey(DialogInterface Dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
						}
						return true;
					}
				});

		mAgeConfirmDialog.setContentView(content);
		mAgeConfirmDialog.setCanceledOnTouchOutside(false);
		mAgeConfirmDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		mAgeConfirmDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mAgeConfirmDialog.show();
	}

	// Sign-in with a stored or typed account name and password, sent as login type "6"; see the
	// Passport branch of doAuth.
	void Passport(Auth auth) {
		disableAuthButton();// disable 按钮点击事件
		doAuth(auth.setAuthType(AuthType.Passport));
	}

	// Friend queries take up to three rounds. A closed session is opened with user_friends; an
	// open one without that permission asks for it; only then does the query run. After each
	// prompt, facebookCallback leads to handlePendingAction, which runs the query for the current
	// pendingAction.
	void QueryFacebookAllFriends() {
		PassportLog.debug("UzoneService", "QueryFacebookAllFriends:");
		Session session = ObtainFacebookActiveSession();
		PassportLog.debug(
				"UzoneService",
				"session.isOpened:" + session.isOpened()
						+ ", hasQueryAppFriendsPermission:"
						+ hasQueryAppFriendsPermission(session));
		if (session.isOpened()) {
			if (hasQueryAppFriendsPermission(session)) {
				NewMyAllFriendsRequest();
			} else {
				RquestNewReadUserFriendsPermissions();
			}
		} else {
			OpenFacebookSessionForRead(user_friends);
		}
	}

	// Same flow as QueryFacebookAllFriends, ending in NewMyFriendsRequest.
	void QueryFacebookAppFriends() {
		PassportLog.debug("UzoneService", "QueryFacebookAppFriends:");
		Session session = ObtainFacebookActiveSession();
		PassportLog.debug(
				"UzoneService",
				"session.isOpened:" + session.isOpened()
						+ ", hasQueryAppFriendsPermission:"
						+ hasQueryAppFriendsPermission(session));
		if (session.isOpened()) {
			if (hasQueryAppFriendsPermission(session)) {
				NewMyFriendsRequest();
			} else {
				RquestNewReadUserFriendsPermissions();
			}
		} else {
			OpenFacebookSessionForRead(user_friends);
		}
	}

	// With an open session the query runs at once; otherwise the session is opened and
	// handlePendingAction runs it later.
	void QueryFacebookGameRequests() {
		PassportLog.debug("UzoneService", "QueryFacebookGameRequests:");
		Session session = ObtainFacebookActiveSession();
		if (session.isOpened()) {
			NewQueryGameRequests();
		} else {
			OpenFacebookSessionForRead();
		}
	}

	// Only reports whether the inventory query worked, as a 185 message with no billing object;
	// the inventory itself is not passed on. Id 1884 reruns this after setup.
	public void QueryGoogleIABOwnedPurchases() {// 查询google IAB 订单
		PassportLog.debug("UzoneService", "QueryGoogleIABOwnedPurchases()...");
		if (mIabHelperIsEnabled) {
			try {
				// QueryInventoryAsync中的flagEndAsync
				mHelper.flagEndAsync();
				// 获取用户账户的所有拥有物品信息
				mHelper.queryInventoryAsync(
						new IabHelper.QueryInventoryFinishedListener() {
							@Override
							public void onQueryInventoryFinished(
									IabResult result, Inventory inventory) {
								PassportLog.debug("UzoneService",
										result.toString());
								if (result.isFailure()) {
									Message msg = uiHandler.obtainMessage(
											185,
											new Result(
													2,
													result.getMessage(), null,
													""));
									uiHandler.sendMessage(msg);

								} else {
									Message msg = uiHandler.obtainMessage(
											185,
											new Result(
													0,
													result.getMessage(), null,
													""));
									uiHandler.sendMessage(msg);
								}
							}
						});
			} catch (Exception e) {
			}
		} else {
			setupGoogleIAB(1884, false);
		}
	}

	// Each view is removed in its own try, because removeView throws for a view that is null or
	// not attached, and one failure must not keep the other view on screen.
	void RemoveWindowView() {
		WindowManager mWindowManager = (WindowManager) mAppContext
				.getSystemService(Context.WINDOW_SERVICE);
		try {
			mWindowManager.removeView(uzoneLogo);
			PassportLog.debug("UzoneService",
					"RemoveWindowView() Called.uzoneLogo=" + uzoneLogo);
		} catch (Exception e) {
		}
		try {
			mWindowManager.removeView(loginEntryView);
			PassportLog.debug("UzoneService",
					"RemoveWindowView() Called.loginEntryView="
							+ loginEntryView);
		} catch (Exception e) {
		}
	}

	// Only the action is cleared; pendingBundle keeps its parameters.
	void ResetPendingAction() {
		PassportLog.debug("UzoneService", "ResetPendingAction" + ">pendingBundle:"
				+ pendingBundle);
		pendingAction = RequestType.NONE;
	}
	// Feed publishing: a closed session opens with publish_actions; an open one lacking it asks
	// for it; otherwise the post runs at once.
	void ShareToFacebookTimeline() {
		PassportLog.debug("UzoneService", "ShareToFacebookTimeline:");
		Session session = ObtainFacebookActiveSession();
		PassportLog.debug("UzoneService", "session.isOpened:" + session.isOpened() + ", hasPublishPermission:" + hasPublishPermission(session));
		if (session.isOpened()) {
			if (hasPublishPermission(session)) {
				NewPublishFeedRequest();
			} else {
				RquestNewPublishFeedPermissions();
			}
		} else {
			OpenFacebookSessionForPublish(publish_actions);
		}
	}

	// Extends the active session with publish_actions; the grant or refusal arrives through
	// facebookCallback.
	void RquestNewPublishFeedPermissions() {
		Session activeSession = Session.getActiveSession();
		Session.NewPermissionsRequest delayRequest = new Session.NewPermissionsRequest(mCurrActivity, publish_actions).setCallback(facebookCallback);
		activeSession.requestNewPublishPermissions(delayRequest);
	}


	// Extends the active session with user_friends in the same way.
	void RquestNewReadUserFriendsPermissions() {
		Session activeSession = Session.getActiveSession();
		Session.NewPermissionsRequest delayRequest = new Session.NewPermissionsRequest(mCurrActivity, user_friends).setCallback(facebookCallback);

		activeSession.requestNewReadPermissions(delayRequest);
	}

	// With a closed session, the session is opened first and handlePendingAction shows the dialog
	// afterwards.
	void SendFacebookGameRequests() {
		PassportLog.debug("UzoneService", "SendFacebookGameRequests:");
		Session session = ObtainFacebookActiveSession();
		if (session.isOpened()) {
			NewSendGameRequests();
		} else {
			OpenFacebookSessionForRead();
		}
	}

	// Unlocks only while the Games client is connected. Otherwise nothing is queued, and the
	// message, if not empty, is shown as a toast.
	public void achievementUnlock(String achievementId, String message) {
		if (isSignedIn()) {
			Games.Achievements.unlock(mGoogleApiClient_Games, achievementId);
		} else {
			if (!StringUtils.isEmpty(message)) {
				Toast.makeText(mCurrContext, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	// Resolves the achievement id from a string resource, then follows the String overload.
	public void achievementUnlock(int resId, String message) {
		achievementUnlock(mCurrContext.getString(resId), message);
	}

	// The toast appears only when Games is not signed in.
	void achievementToast(String achievementName) {
		if (!isSignedIn()) {
			Toast.makeText(mCurrContext, "Achievement: " + achievementName, Toast.LENGTH_LONG).show();
		}
	}

	public void achievementIncrement(int resId, int pendingSteps, String message) {
		achievementIncrement(mCurrContext.getString(resId), pendingSteps, message);
	}

	// Adds pendingSteps to an incremental achievement while connected; otherwise it only shows the
	// message if one is given.
	public void achievementIncrement(String achievementId, int pendingSteps, String message) {
		if (isSignedIn()) {
			Games.Achievements.increment(mGoogleApiClient_Games, achievementId, pendingSteps);
		} else {
			if (!StringUtils.isEmpty(message)) {
				Toast.makeText(mCurrContext, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	// Lets a request through at most once every 300 ms.
	boolean checkAllowRequest() {
		// The gap must exceed 300 ms: a call 300 ms after the last accepted one is refused, one at
		// 301 ms passes and restarts the window. A refused call does not move the window.
		if (System.currentTimeMillis() - mLastRequest > MIN_REQUEST) {
			mLastRequest = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	// Requires a signed-in user, then throttles billing to once every 300 ms.
	boolean checkAllowBilling() {
		// Without a signed-in user the pending Auth is retried without a host callback.
		// mPendingBill is already stored, so a successful sign-in replays the purchase from the
		// 182 handler.
		if ( !User.isAuthSuccess() ) {
			doPendingAuth(false);
			return false;
		}

		if (System.currentTimeMillis() - mLastRequestBill > MIN_REQUEST) {
			mLastRequestBill = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	public void doBalance(String serverId, String gameRoleId, String gateway, String extraData, BillType billType) {
	}

	// A null currency lets getCurrency pick the configured default.
	public void billGoogleIAB(final String gameServerId, final String gameRoleId, final String productId, String extraData) {
		billGoogleIAB(gameServerId, gameRoleId, productId, null, extraData);
	}

	void billGoogleIAB(final String gameServerId, final String gameRoleId, final String productId, String currency, String extraData) {

		// Google billing is skipped entirely when it is disabled in the config.
		if (!mConfig.isGooglePlayIABEnabled()) {
			return;
		}

		final String currency_1 = getCurrency(BillType.GoogleIAB, currency);
		PassportLog.debug("UzoneService", "billGoogleIAB(gameServerId:" + gameServerId + ",gameRoleId:" + gameRoleId + ",productId:" + productId + ",currency:" + currency_1 + ",extraData:" + extraData + ")");

		final String extraData_1 = extraData;

		// When the helper is not ready, setupGoogleIAB with id 188 calls this method again with
		// the same five values once setup succeeds.
		if (mIabHelperIsEnabled) {

			try {
				AndroidHelper.showProgressDialog(mCurrContext, "Checking...");
				mHelper.flagEndAsync();
				// The inventory is checked first. A product the user already owns is consumed and
				// committed instead of being bought again; any other product starts the purchase
				// flow. The Purchase carries the fields that launchPurchaseFlow packs into the
				// payload.
				mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
					public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
						try {
							AndroidHelper.dismissProgressDialog();
							PassportLog.debug("UzoneService", "onQueryInventoryFinished()," + "result:" + result + ",Owned.size:" + inventory.getAllOwnedSkus().size());
							if (result.isFailure()) {
								uiHandler.sendMessage(uiHandler.obtainMessage(185, new Result(2, result.getMessage(), null, "")));
							} else {
								Purchase purchase = new Purchase();

								com.meldenia.android.sdk.iabutil.Purchase purchaseReal = inventory.getPurchase(productId);

								if (purchaseReal != null) {
									// When the product is owned, the real purchase is copied so
									// its order data survive, and the fields below then overwrite
									// the payload values.
									purchase = new Purchase(purchaseReal);
								}

								purchase.setmGName(mConfig.optString(Config.APP_ID));
								purchase.setServerId(gameServerId);
								purchase.setSource(User.current.getPpid());
								purchase.setUID(gameRoleId);
								purchase.setSku(productId);
								purchase.setCurrency(currency_1);
								purchase.setCparam(extraData_1);

								// An already owned product is consumed first instead of bought again.
								if (purchaseReal != null) {
									launchConsumeFlow(purchase, true);
								} else {
									launchPurchaseFlow(purchase);
								}

							}
						} catch (Exception ex1) {
						}
					}
				});
			} catch (Exception ex) {
			}

		} else {
			setupGoogleIAB(188, false, gameServerId, gameRoleId, productId, currency_1, extraData_1);
		}

	}

	// Asks the server for the product's pay configuration with the app id, product id and operator
	// code; getMyOperator gives "-1" when no operator is known. The task receives the server,
	// role, product and extra data as well.
	void billBillCenter(final String serverId, final String gameRoleId, final String productId, String extraData) {
		PassportLog.debug("UzoneService", "billBillCenter(serverId:" + serverId + ",gameRoleId:" + gameRoleId + ",productId:" + productId + ",extraData:" + extraData + ")");
		try {
			JSONObject valueJSON = new JSONObject();
			valueJSON.putOpt("sName", mConfig.optString(Config.APP_ID));
			valueJSON.putOpt("productId", productId);
			String sim = getMyOperator();
			PassportLog.debug("UzoneService", "Sim Operator:" + sim);

			valueJSON.putOpt("plmn", sim);

			String serviceURL = mConfig.optString(Config.BASE_URI);
			JSONObject mainJSON = JsonUtils.getRequestJSON("GetPayProductConfig", valueJSON);
			String jsonData = mainJSON.toString();
			new AsyncTaskBillCenter(this).executeOnExecutor(Executors.newCachedThreadPool(), serviceURL, jsonData, serverId, gameRoleId, productId, extraData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void doAnything(String extraData) {

	}

	// Null checks are needed because the buttons exist only after the login chooser has been built
	// once.
	void disableAuthButton() {
		if (mSignInGoogle != null) {
			mSignInGoogle.setEnabled(false);
		}
		if (mSignInGuest != null) {
			mSignInGuest.setEnabled(false);
		}
		if (mSignInFacebook != null) {
			mSignInFacebook.setEnabled(false);
		}
	}

	// Stores the current login type, then looks up linked accounts; the 1823 reply opens or
	// refreshes the account dialog.
	public void doAccount() {

		currentLoginType = User.current.getLoginType();

		findBindingAccount(User.current.getPpid());

	}

	// Host entry point for sign-in, throttled by checkAllowRequest. The new pending Auth replaces
	// any earlier one and is the one the 182 handler inspects. For example, AuthType.AuthCenter
	// either signs in a saved account again or shows the login chooser.
	public void doAuth(String username, String password, String thirdUserId, String thirdAccessToken, AuthType authType) {
		if (!checkAllowRequest()) {
			return;
		}

		mPendingAuth = new Auth(true, false, username, password, thirdUserId, thirdAccessToken, authType);

		doAuth(mPendingAuth);
	}

	// Builds the startGameJson request with device, game, locale and third-party fields. Unlike
	// doReg, it takes u_age from the stored config. putOpt leaves out null values, so a guest
	// request carries no password or token fields.
	void doAuth(String loginType, String username, String password, String thirdLoginType, String thirdUserId, String thirdAccessToken) {
		PassportLog.debug("UzoneService", "doAuth(loginType:" + loginType + ",gameRoleId:" + username + ",loginPassword:" + (password == null ? null : "***") + ",thirdLoginType:" + thirdLoginType + ",thirdUserId:" + thirdUserId + ",thirdAccessToken:" + (thirdAccessToken == null ? null : "***") + ")");
		try {
			JSONObject valueJSON = new JSONObject();
			valueJSON.putOpt("login_type", loginType);
			valueJSON.putOpt("login_name", username);
			valueJSON.putOpt("u_deviceid", mConfig.optString(Config.IMEI));
			valueJSON.putOpt("u_releaseChannel", mConfig.optString(Config.APP_RELEASE_CHANNEL));
			valueJSON.putOpt("gameId", mConfig.optString(Config.APP_ID));
			valueJSON.putOpt("locale", mConfig.optString(Config.LOCALE));
			valueJSON.putOpt("clientType", mConfig.optString(Config.CLIENT));
			valueJSON.putOpt("login_password", password);
			valueJSON.putOpt("userloginType", thirdLoginType);
			valueJSON.putOpt("userId", thirdUserId);
			valueJSON.putOpt("accessToken", thirdAccessToken);
			valueJSON.putOpt("gpsad_id", AndroidHelper.getGoogleAdvertisingID(mCurrContext));
			valueJSON.putOpt("android_id", AndroidHelper.getAndroidID(mCurrContext));
			valueJSON.putOpt("Client_Type", "android");
			valueJSON.putOpt("u_age", mConfig.optString(Config.USER_AGE));
			String serviceURL = mConfig.optString(Config.AUTH_BASE_URI);
			JSONObject mainJSON = JsonUtils.getRequestJSON("startGameJson", valueJSON);
			String jsonData = mainJSON.toString();
			new AsyncTaskAuthentication(this).executeOnExecutor(Executors.newCachedThreadPool(), serviceURL, jsonData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void doAuth(JSONObject extraData) {}

	// Turns a pending Auth into the matching request. Third-party logins send login type "2" with
	// the UDID when no account name is given and "1" otherwise, with third type "4" for Google and
	// "3" for Facebook.
	@SuppressLint("InflateParams")
	void doAuth(final Auth auth) {
		if (auth == null) {
			return;
		}

		AuthType authType = auth.getAuthType();
		String account = auth.getUsername();
		String thirdUserId = auth.getThirdUserId();
		String thirdAccessToken = auth.getThirdAccessToken();
		String loginType;
		switch (authType) {

		case Passport: {
			// A stored default wins over the Auth's value: stored name "a" and Auth name "b" give
			// "a"; an empty stored name gives "b". The password is chosen the same way.
			account = !"".equals(mConfig.optString(Config.DEFAULT_ACCOUNT_NAME)) ? mConfig.optString(Config.DEFAULT_ACCOUNT_NAME) : account;
			String password = !"".equals(mConfig.optString(Config.DEFAULT_ACCOUNT_PWD)) ? mConfig.optString(Config.DEFAULT_ACCOUNT_PWD) : auth.getPassword();

			doReg("6", account, password, null, null, null, null);
			break;
		}

		case Google:

			if (StringUtils.isEmpty(account)) {
				account = mConfig.optString(Config.UDID);
				loginType = "2";
			} else {
				loginType = "1";
			}

			// Without a third user id, the Google person fetched on connect supplies it; if there
			// is none, no request is sent.
			if (StringUtils.isEmpty(thirdUserId)) {
				if (mGooglePerson_Plus == null) {
					return;
				}
				thirdUserId = mGooglePerson_Plus.getId();
			}

			doAuth(loginType, account, null, "4", thirdUserId, thirdAccessToken);
			if (mConfig.isAppsFlyerEnabled()) {
				try {
					HashMap<String, Object> eventValue = new HashMap<>();
					AppsFlyerLib.getInstance().trackEvent(mCurrActivity, AnalysisType.MELDENIA_Auth_Google.name(), eventValue);
				} catch (Exception exception) {
				}
			}
			break;

		case Facebook:
			if (StringUtils.isEmpty(account)) {
				account = mConfig.optString(Config.UDID);
				loginType = "2";
			} else {
				loginType = "1";
			}

			if (StringUtils.isEmpty(thirdUserId)) {
				Session session = Session.getActiveSession();
				// A Facebook login needs an open session and the user cached by NewMeRequest;
				// otherwise the method returns without a request.
				if (session != null && session.isOpened() && mFacebookGraphUser != null) {
					thirdUserId = mFacebookGraphUser.getId();
					thirdAccessToken = session.getAccessToken();
				} else {
					return;
				}
			}

			doAuth(loginType, account, null, "3", thirdUserId, thirdAccessToken);
			if (mConfig.isAppsFlyerEnabled()) {
				try {
					HashMap<String, Object> eventValue = new HashMap<>();
					AppsFlyerLib.getInstance().trackEvent(mCurrActivity, AnalysisType.MELDENIA_Auth_FB.name(), eventValue);
				} catch (Exception exception) {
				}
			}

			break;

		case Guest:
			doAuth("2", mConfig.optString(Config.UDID), null, null, null, null);
			if (mConfig.isAppsFlyerEnabled()) {
				try {
					HashMap<String, Object> eventValue = new HashMap<>();
					AppsFlyerLib.getInstance().trackEvent(mCurrActivity, AnalysisType.MELDENIA_Auth_Guest.name(), eventValue);
				} catch (Exception exception) {
				}
			}
			break;

		case AuthCenter: {

			// A saved account signs in again the same way; otherwise the login dialog is shown.
			User user = loadAccount();
			// A saved account signs in again the way it last did: "2" guest, "3" Facebook, "4"
			// Google, "0" or "6" Passport. Any other type does nothing.
			if (user != null) {
				PassportLog.debug("UzoneService", user.toString().replaceAll("\r|\n", ""));

				if (user.getLoginType().equals("2")) {
					GuestAuth(auth);
				} else if (user.getLoginType().equals("3")) {
					FacebookAuth();
				} else if (user.getLoginType().equals("4")) {
					GoogleAuth();
				} else if (user.getLoginType().equals("0") || user.getLoginType().equals("6")) {
					Passport(auth);
				}
				return;
			}

			// The login chooser. Each button clears the request throttle, starts its flow and
			// closes the chooser, so a later public doAuth from the next screen is not refused.
			mMainDialog = new Dialog(mCurrActivity, R.style.com_meldenia_dialog4);
			LayoutInflater inflater = LayoutInflater.from(mAppContext);
			View view = inflater.inflate(R.layout.com_meldenia_dialog_login, null);

			mSignInGoogle = (Button) view.findViewById(R.id.com_meldenia_login_google);
			mSignInFacebook = (Button) view.findViewById(R.id.com_meldenia_login_facebook);
			mSignInGuest = (Button) view.findViewById(R.id.com_meldenia_login_guest);

			mSign = (Button) view.findViewById(R.id.com_meldenia_login_signin);
			mReg = (Button) view.findViewById(R.id.com_meldenia_login_reg);

			setTypeface(mSignInGoogle, mTypeFace);
			setTypeface(mSignInFacebook, mTypeFace);
			setTypeface(mSignInGuest, mTypeFace);

			mSignInGoogle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					resetAllowRequest();

					GoogleAuth();
					dismissMainDialog();

				}
			});

			mSignInFacebook.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					resetAllowRequest();

					FacebookAuth();
					dismissMainDialog();

				}
			});

			mSignInGuest.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					resetAllowRequest();

					GuestAuth(auth);
					dismissMainDialog();

				}
			});

			mSign.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					resetAllowRequest();

					showPwdLogin();
					dismissMainDialog();

				}
			});

			mReg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					resetAllowRequest();

					showReg();
					dismissMainDialog();

				}
			});

			mMainDialog.setContentView(view);
			mMainDialog.setCanceledOnTouchOutside(false);
			mMainDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mMainDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mMainDialog.show();
			break;
		}

		default:
			break;

		}

	}

	// Records the purchase for later replay, checks sign-in and throttle, tracks the order, then
	// dispatches by bill type. WebBillIAB opens the web billing page with payCode as its limit
	// item.
	public void doBilling(String serverId, String gameRoleId, String productId, String extraData, String payCode, BillType billType) {
		mPendingBill = new Billing(serverId, gameRoleId, productId, extraData, billType);
		if (!checkAllowBilling()) {
			return;
		}

		mAnalyticsManager.doTrack(AnalysisType.MELDENIA_PlaceOrder);
		PassportLog.debug("UzoneService", "billType:" + billType);
		switch (billType) {
			case GoogleIAB:
				billGoogleIAB(serverId, gameRoleId, productId, extraData);
				break;
			case BillCenter:
				billBillCenter(serverId, gameRoleId, productId, extraData);
				break;
			case WebBillIAB:
				webBillIAB(serverId, gameRoleId, productId, extraData, payCode);
				break;
			default:
				break;
		}
	}

	// Same as the overload above without WebBillIAB; doPendingBilling replays through this one.
	public void doBilling(String serverId, String gameRoleId, String productId, String extraData, BillType billType) {
		mPendingBill = new Billing(serverId, gameRoleId, productId, extraData, billType);
		if (!checkAllowBilling()) {
			return;
		}

		mAnalyticsManager.doTrack(AnalysisType.MELDENIA_PlaceOrder);
		PassportLog.debug("UzoneService", "billType:" + billType);
		switch (billType) {
			case GoogleIAB:
				billGoogleIAB(serverId, gameRoleId, productId, extraData);
				break;

			case BillCenter:
				billBillCenter(serverId, gameRoleId, productId, extraData);
				break;
			default:
				break;
		}
	}

	// Builds a link-share dialog. It returns null for null params or when "picture" is missing;
	// the link always comes from the config's app link, whatever the params hold.
	@SuppressLint("DefaultLocale")
	FacebookDialog.ShareDialogBuilder createShareDialogBuilderForLink(Bundle params) {
		PassportLog.debug("UzoneService", "params:" + params);
		if (params == null) {
			return null;
		}

		FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(mCurrActivity);
		if (params.containsKey("name")) {
			builder.setName(params.getString("name"));
		}

		if (params.containsKey("caption")) {
			builder.setCaption(params.getString("caption"));
		}

		if (params.containsKey("description")) {
			builder.setDescription(params.getString("description"));
		}

		builder.setLink(mConfig.getFacebookAppLink());

		if (params.containsKey("picture")) {
			String pictureString = params.getString("picture");
			// Relative picture paths are resolved against the CDN path.
			if (pictureString.toLowerCase().contains("http")) {
				builder.setPicture(pictureString);
				PassportLog.debug("UzoneService", "picture:" + pictureString);
			} else {
				builder.setPicture(mConfig.getAppCDNPath() + pictureString);
				PassportLog.debug("UzoneService", "picture:" + mConfig.getAppCDNPath() + pictureString);
			}

		} else {
			PassportLog.debug("UzoneService", "Error when share: 'picture' parameter not found!");
			return null;
		}

		return builder;
	}

	// Does nothing when the dialog was never built or is already hidden; the other dismiss helpers
	// below follow the same rule for their own dialogs.
	void dismissMainDialog() {
		if (mMainDialog != null && mMainDialog.isShowing()) {
			mMainDialog.dismiss();
		}
	}

	void dismissAuthNoticeDialog() {
		if (mAuthNoticeDialog != null && mAuthNoticeDialog.isShowing()) {
			mAuthNoticeDialog.dismiss();
		}
	}

	void dismissAuthRetryDialog() {
		if (mAuthRetryDialog != null && mAuthRetryDialog.isShowing()) {
			mAuthRetryDialog.dismiss();
		}
	}

	void dismissNoticeDialog() {
		if (mNoticeDialog != null && mNoticeDialog.isShowing()) {
			mNoticeDialog.dismiss();
		}
	}

	void dismissAgeConfirmDialog() {
		if (mAgeConfirmDialog != null && mAgeConfirmDialog.isShowing()) {
			mAgeConfirmDialog.dismiss();
		}
	}

	// Asks the server to link a third-party id (type "3" Facebook, "4" Google) to the account
	// ppid; the provider's user id is sent as login_name. currentLoginType takes the type even
	// before the reply.
	void bindingAccount(String ppid, String type, String cpid) {
		PassportLog.debug("UzoneService", "bindingAccount ppid:" + ppid + " type:" + type + " cpid:" + cpid);
		try {
			JSONObject valueJSON = new JSONObject();
			valueJSON.putOpt("ppid", ppid);
			valueJSON.putOpt("type", type);
			this.currentLoginType = type;
			valueJSON.putOpt("login_name", cpid);
			String serviceURL = mConfig.optString(Config.AUTH_BASE_URI);
			JSONObject mainJSON = JsonUtils.getRequestJSON("bindingAccount", valueJSON);
			String jsonData = mainJSON.toString();
			new AsyncTaskAccountBinding(this).executeOnExecutor(Executors.newCachedThreadPool(), serviceURL, jsonData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Resets the current user and blanks the saved account and default name and password, so the
	// Passport branch of doAuth no longer reuses them.
	void clearAccount() {
		try {
			resetCurrentUser();

			mConfig.put(Config.DEFAULT_ACCOUNT, "");
			mConfig.put(Config.DEFAULT_ACCOUNT_NAME, "");
			mConfig.put(Config.DEFAULT_ACCOUNT_PWD, "");
			mConfig.commit();

		} catch (Exception e) {

		}
	}

	// Resumes the action waiting on a Facebook session. The action is read and cleared first, so a
	// later session callback does not run it again. A closed session ends it with a failure
	// message: 182 for sign-in, 195 for the rest.
	void handlePendingAction() {
		PassportLog.debug("UzoneService", "handlePendingAction>pendingAction:"
				+ pendingAction);
		RequestType pa = pendingAction;
		ResetPendingAction();
		Session session = Session.getActiveSession();
		String msg = "";
		Message m = uiHandler.obtainMessage(195);
		switch (pa) {
		case FACEBOOK_AUTH:
		{
			if (isSessionStateClosed(session)) {
				msg = session + "";
				uiHandler.sendMessage(uiHandler.obtainMessage(
						182, new Result(2, msg, null, "")));
			} else {
				NewMeRequest();
			}
		}
			break;

		case FACEBOOK_SHARE_TO_TIMELINE:
			if (isSessionStateClosed(session)) {
				msg = session + "";
				m.obj = new Result(2, msg, new Object[] { RequestType.FACEBOOK_SHARE_TO_TIMELINE, null }, "");
				uiHandler.sendMessage(m);
			} else {
				NewPublishFeedRequest();
			}
			break;

		case FACEBOOK_QUERY_APP_FRIENDS:
			if (isSessionStateClosed(session)) {
				msg = session + "";
				m.obj = new Result(2, msg, new Object[] { RequestType.FACEBOOK_QUERY_APP_FRIENDS, null }, "");
				uiHandler.sendMessage(m);
			} else {
				NewMyFriendsRequest();
			}
			break;

		case FACEBOOK_QUERY_ALL_FRIENDS:
			if (isSessionStateClosed(session)) {
				msg = session + "";
				m.obj = new Result(2, msg, new Object[] { RequestType.FACEBOOK_QUERY_ALL_FRIENDS, null }, "");
				uiHandler.sendMessage(m);
			} else {
				NewMyAllFriendsRequest();
			}
			break;

		case FACEBOOK_SEND_GAME_REQUESTS:
			if (isSessionStateClosed(session)) {
				msg = session + "";
				m.obj = new Result(2, msg, new Object[] { RequestType.FACEBOOK_SEND_GAME_REQUESTS, null }, "");
				uiHandler.sendMessage(m);
			} else {
				SendFacebookGameRequests();
			}
			break;

		case FACEBOOK_QUERY_GAME_REQUESTS:
			if (isSessionStateClosed(session)) {
				msg = session + "";
				m.obj = new Result(2, msg, new Object[] { RequestType.FACEBOOK_QUERY_GAME_REQUESTS, null }, "");
				uiHandler.sendMessage(m);
			} else {
				QueryFacebookGameRequests();
			}
			break;

		case FACEBOOK_DELETE_GAME_REQUESTS:
			if (isSessionStateClosed(session)) {
				msg = session + "";
				m.obj = new Result(2, msg, new Object[] { RequestType.FACEBOOK_DELETE_GAME_REQUESTS, null }, "");
				uiHandler.sendMessage(m);
			} else {
				DeleteFacebookGameRequests();
			}
			break;
		default:
			break;
		}
	}

	// Shows a blocking notice titled after the refused action; its button restores the auth
	// buttons and clears the action, and no result is sent to the host.
	void handlePermissionNotGranted() {
		final RequestType pa = pendingAction;
		new AlertDialog.Builder(mCurrContext)
				.setTitle(getPGRDialogTitle(pa))
				.setMessage("Permission not granted!").setCancelable(false)
				.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						enablleAuthButton();
						ResetPendingAction();
					}
				}).show();
	}

	// Types without their own title, such as FACEBOOK_QUERY_ALL_FRIENDS, get "Warning".
	String getPGRDialogTitle(RequestType pa) {
		String title = "Warning";
		switch (pa) {
		case FACEBOOK_AUTH:
			title = "Auth Facebook";
			break;
		case FACEBOOK_SHARE_TO_TIMELINE:
			title = "Share To Facebook Timeline";
			break;
		case FACEBOOK_QUERY_APP_FRIENDS:
			title = "Query Facebook App Friends";
			break;
		case FACEBOOK_SEND_GAME_REQUESTS:
			title = "Send Facebook Game Requests";
			break;
		case FACEBOOK_QUERY_GAME_REQUESTS:
			title = "Query Facebook Game Requests";
			break;
		case FACEBOOK_DELETE_GAME_REQUESTS:
			title = "Delete Facebook Game Requests";
			break;
		default:
			break;
		}
		return title;
	}

	// A null session counts as lacking the permission.
	boolean hasPublishPermission(Session session) {
		return session != null && session.getPermissions().contains("publish_actions");
	}

	boolean hasQueryAppFriendsPermission(Session session) {
		return session != null && session.getPermissions().contains("user_friends");
	}

	// Order matters: Facebook first, then the Google sign-in client, then Games, which connects on
	// its own only if it was enabled before. Billing setup last, with message id -1 so nothing
	// runs after setup.
	void init() throws Exception {
		PassportLog.debug("UzoneService", "init()");
		initFacebook();
		initGoogleApiClient_Plus();
		initGoogleApiClient_Games(true);
		initGoogleIAB(false);
	}

	// Each call replaces the active session with a new one for the configured app id and creates a
	// new lifecycle helper, which is why reInit calls it after the config changes.
	void initFacebook() throws Exception {
		String appId = mConfig.getFacebookAppId();
		PassportLog.debug("UzoneService", "init facebook:" + appId + "|"
				+ AndroidHelper.getKeyHash(mCurrContext));
		Session session = new Session.Builder(mCurrContext).setApplicationId(appId).build();
		Session.setActiveSession(session);
		uiHelper = new UiLifecycleHelper(mCurrActivity, facebookCallback);
		uiHelper.onCreate(mSavedInstanceState);
	}

	// true is the start-up path and connects only when Games was enabled before; false is the
	// user-requested path and shows the retry dialog, whose button connects.
	void initGoogleApiClient_Games(boolean handlePendingAuth) {
		if (handlePendingAuth) {
			if (mConfig.isGooglePlayGameEnabled()) {
				ConnGames();
			}
		} 
		else {
			PopupGamesRetryDialog();
		}
	}

	// The client is built once and only when Google login is enabled; GoogleAuth connects it
	// later.
	void initGoogleApiClient_Plus() {
		if (mConfig.isGoogleLoginEnabled()) {
			if (mGoogleApiClient_Plus == null) {
				GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mCurrContext);
				builder.addConnectionCallbacks(this);
				builder.addOnConnectionFailedListener(this);
				builder.addApi(Plus.API).addScope(new Scope("profile"));
				mGoogleApiClient_Plus = builder.build();
			}
		}
	}

	// Only the first and last 10 characters of the key are logged. The flag becomes
	// setupGoogleIAB's init argument, so true forces a new helper with the current key.
	void initGoogleIAB(boolean enabled) {
		String rsa = mConfig.getGooglePlayIABRSAKey();
		try {
			rsa = rsa.substring(0, 10) + "..."
					+ rsa.substring(rsa.length() - 10);
		} catch (Exception e) {

		}
		PassportLog.debug("UzoneService", "init google iab:" + rsa);
		setupGoogleIAB(-1, enabled);
	}

	// Empty age or "2-12" limits sign-in to guest; enablleAuthButton hides and disables the
	// third-party buttons in that case.
	boolean isOnlyGuestAuthForUserAge() {
		String userAge = mConfig.optString(Config.USER_AGE);
		if (StringUtils.isEmpty(userAge)) {
			return true;
		}
		if (userAge.equals("2-12")) {
			return true;
		}
		return false;
	}

	// Both the failed-login close and the normal close count as closed.
	boolean isSessionStateClosed(Session session) {
		return session.getState() == SessionState.CLOSED_LOGIN_FAILED
				|| session.getState() == SessionState.CLOSED;
	}

	// Games counts as signed in only while its client exists and is connected.
	public boolean isSignedIn() {
		return mGoogleApiClient_Games != null && mGoogleApiClient_Games.isConnected();
	}

	// When not signed in, the request is remembered and the Games retry dialog shown; the
	// achievements open from onConnected after the user connects.
	public void doShowAchievements() {
		if (isSignedIn()) {
			mCurrActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient_Games), RC_UNUSED_GAMES);
		} else {
			pendingDisplay = PendingDisplay.GOOGLE_ACHIEVEMENTS;
			initGoogleApiClient_Games(false);
		}
	}

	public void doShowLeaderboards() {
		if (isSignedIn()) {
			mCurrActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient_Games), RC_UNUSED_GAMES);
		} else {
			pendingDisplay = PendingDisplay.GOOGLE_LEADERBOARDS;
			initGoogleApiClient_Games(false);
		}
	}

	// Replaces the pending action and parameters, then starts the matching Facebook flow. Sharing
	// needs the share flag in the config and picks the feed or the share dialog by share_way.
	// Types without a case only record the pending action.
	public void doRequest(RequestType requestType, Bundle requestParams) {
		pendingBundle.clear();
		pendingAction = requestType;
		if (requestParams != null) {
			pendingBundle.putAll(requestParams);
		}
		PassportLog.debug("UzoneService", "doRequest>requestType:" + requestType + ",requestParams:" + requestParams);
		switch( requestType ) {
		case FACEBOOK_SHARE_TO_TIMELINE:
			if( mConfig.isFacebookShareEnabled() ) {
				String share_way = pendingBundle.getString("share_way", "dialog");
				if( share_way.equalsIgnoreCase("api") ) {
					ShareToFacebookTimeline();
				}
				else if(share_way.equalsIgnoreCase("dialog")) {
					FacebookShareDialog();
				}
			}
			break;
		case FACEBOOK_QUERY_APP_FRIENDS:
			QueryFacebookAppFriends();
			break;
		case FACEBOOK_QUERY_ALL_FRIENDS:
			QueryFacebookAllFriends();
			break;
		case FACEBOOK_SEND_GAME_REQUESTS:
			SendFacebookGameRequests();
			break;
		case FACEBOOK_QUERY_GAME_REQUESTS:
			QueryFacebookGameRequests();
			break;
		case FACEBOOK_DELETE_GAME_REQUESTS:
			DeleteFacebookGameRequests();
			break;
		default:
			break;
		}
	}

	// Same sharing path as doRequest with FACEBOOK_SHARE_TO_TIMELINE, but when sharing is disabled
	// nothing is recorded at all.
	public void doShare(Bundle share) {
		if (mConfig.isFacebookShareEnabled()) {
			pendingAction = RequestType.FACEBOOK_SHARE_TO_TIMELINE;
			pendingBundle.clear();
			if (share != null) {
				pendingBundle.putAll(share);
			}
			PassportLog.debug("UzoneService", "doRequest>requestType:" + RequestType.FACEBOOK_SHARE_TO_TIMELINE
					+ ",requestParams:" + share);
			String share_way = pendingBundle.getString("share_way", "dialog");
			if (share_way.equalsIgnoreCase("api")) {
				ShareToFacebookTimeline();
			}
			else if (share_way.equalsIgnoreCase("dialog")) {
				FacebookShareDialog();
			}
		}
	}

	// Retries the stored Auth, with show deciding whether the host hears the result;
	// checkAllowBilling passes false.
	void doPendingAuth(boolean show) {
		if (mPendingAuth != null) {
			doAuth(mPendingAuth.setCallback(show));
		}
	}

	// Replays through doBilling, which checks sign-in and the billing throttle again.
	void doPendingBilling() {
		if (mPendingBill != null) {
			doBilling(mPendingBill.getServerId(), mPendingBill.getGameRoleId(), mPendingBill.getProductId()
					, mPendingBill.getExtraData(), mPendingBill.getBillType());
		}
	}

	// Full sign-out: the saved account is cleared and both providers are signed out. After 2
	// seconds a success 1821 message is always posted, whatever the provider calls did.
	public void doDeauth() {
		pendingAction = RequestType.FACEBOOK_DEAUTH;
		PassportLog.debug("UzoneService", "doDeauth(" + pendingAction + ")");
		clearAccount();
		doDeauth(AuthType.Facebook);
		doDeauth(AuthType.Google);
		AndroidHelper.showProgressDialog(mCurrContext, "Logging out...");
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AndroidHelper.dismissProgressDialog();
				uiHandler.sendMessage(uiHandler.obtainMessage(1821,
						new Result(0, "Deauth Success!", null, "")));
			}
		}, 2000);
	}

	// Google is cleared only while connected. For Facebook, an open session is closed and its
	// token cleared; without an active session, a new one is set active and cleared. The pending
	// Auth is dropped in every case.
	public void doDeauth(AuthType authType) {
		switch (authType) {
		case Google:
			if (mGoogleApiClient_Plus != null && mGoogleApiClient_Plus.isConnected()) {
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient_Plus);
				mGoogleApiClient_Plus.disconnect();
			}
			break;
		case Facebook:
			Session session = Session.getActiveSession();
			if (session != null) {
				if (!session.isClosed()) {
					session.closeAndClearTokenInformation();
				}
			} else {
				session = new Session(mCurrContext);
				Session.setActiveSession(session);
				session.closeAndClearTokenInformation();
			}
			break;
		default:
			break;
		}
		removePendingAuth();
	}

	public void doRevoke(AuthType authType) {
		if (!checkAllowRequest())
			return;
		switch (authType) {
		case Google:
			break;
		case Facebook:
			break;
		default:
			break;
		}
	}

	public void doDeposit(String gameRoleId, String productId, String score, String extraData, BillType billType) {
		switch (billType) {
		case SMS:
			break;
		case GoogleIAB:
			break;
		case BillCenter:
			break;
		default:
			break;
		}
	}



	// Also closes the progress dialog, so every failure path that ends here stops the spinner. The
	// age rule is applied after the config flags, so the final visibility of the Facebook and
	// Google buttons follows the age rule. The share button needs the Facebook app installed and
	// no guest-only age.
	void enablleAuthButton() {
		AndroidHelper.dismissProgressDialog();

		if (mSignInFacebook != null) {
			mSignInFacebook.setVisibility(mConfig.isFacebookLoginEnabled() ? View.VISIBLE : View.GONE);
		}
		if (mSignInGoogle != null) {
			mSignInGoogle.setVisibility(mConfig.isGoogleLoginEnabled() ? View.VISIBLE : View.GONE);
		}
		if (mSignInGoogle != null) {
			mSignInGoogle.setVisibility(isOnlyGuestAuthForUserAge() ? View.GONE : View.VISIBLE);
		}
		if (mSignInFacebook != null) {
			mSignInFacebook.setVisibility(!isOnlyGuestAuthForUserAge() ? View.VISIBLE : View.GONE);
		}
		if (mSignInGoogle != null) {
			mSignInGoogle.setEnabled(!isOnlyGuestAuthForUserAge());
		}
		if (mSignInGuest != null) {
			mSignInGuest.setEnabled(true);
		}
		if (mSignInFacebook != null) {
			mSignInFacebook.setEnabled(!isOnlyGuestAuthForUserAge());
		}
		if (mShareToFacebook != null) {
			mShareToFacebook.setEnabled(ShareUtils.hasFacebook(mCurrActivity) && !isOnlyGuestAuthForUserAge());
		}
	}

	// query binding user info
	void findBindingAccount(String ppid) {
		// The task receives the findBindingAccount request; the reply reaches
		// OnFindBindingAccountFinished through message 1823.
		PassportLog.debug("UzoneService", "findBindingAccount ppid:" + ppid);
		try {
			JSONObject params = new JSONObject();
			params.putOpt("ppid", ppid);
			String url = mConfig.optString(Config.AUTH_BASE_URI);
			String data = JsonUtils.getRequestJSON("findBindingAccount", params).toString();
			new AsyncTaskAccountBindingFind(this).executeOnExecutor(Executors.newCachedThreadPool(), url, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Sends startGameJson for an account login or registration; callers use type "6" to sign in
	// and "0" to register. The name and password are put on User.current before sending so that a
	// successful reply can save them as defaults.
	void doReg(String loginType, String loginName, String loginPassword, String thirdLoginType, String thirdUserId, String thirdAccessToken, String u_age) {
		PassportLog.debug("UzoneService", "doReg(loginType:" + loginType + ",gameRoleId:" + loginName + ",loginPassword:"
						+ (StringUtils.isEmpty(loginPassword) ? "" : "***") + ",thirdLoginType:" + thirdLoginType + ",thirdUserId:" + thirdUserId
						+ ",thirdAccessToken:" + (StringUtils.isEmpty(thirdAccessToken) ? "" : "***") + ")");
		try {
			JSONObject params = new JSONObject();
			params.putOpt("login_type", loginType);
			params.putOpt("login_name", loginName);
			params.putOpt("u_deviceid", mConfig.optString(Config.IMEI));
			params.putOpt("u_releaseChannel", mConfig.optString(Config.APP_RELEASE_CHANNEL));
			params.putOpt("gameId", mConfig.optString(Config.APP_ID));
			params.putOpt("locale", mConfig.optString(Config.LOCALE));
			params.putOpt("clientType", mConfig.optString(Config.CLIENT));
			params.putOpt("login_password", loginPassword);
			params.putOpt("userloginType", thirdLoginType);
			params.putOpt("userId", thirdUserId);
			params.putOpt("u_age", u_age);
			params.putOpt("accessToken",thirdAccessToken);
			params.putOpt("gpsad_id", AndroidHelper.getGoogleAdvertisingID(mCurrContext));
			params.putOpt("android_id", AndroidHelper.getAndroidID(mCurrContext));
			params.putOpt("Client_Type", "android");
			String url = mConfig.optString(Config.AUTH_BASE_URI);
			String data = JsonUtils.getRequestJSON("startGameJson", params).toString();
			User.current.setPwd(loginPassword);
			User.current.setName(loginName);
			new AsyncTaskAuthentication(this).executeOnExecutor( Executors.newCachedThreadPool(), url, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Nothing is sent while the current user's ppid is empty.
	public void doBindingServerCode(String serverCode) {
		PassportLog.debug("UzoneService", "doBindingServerCode(" + serverCode + ")");
		String ppid = User.current.getPpid();
		if (!"".equals(ppid)) {
			doBindingServerCode(ppid, serverCode);
		}
	}

	void doBindingServerCode(String ppid, String serverCode) {
		try {
			JSONObject params = new JSONObject();
			params.putOpt("u_ppid", ppid);
			params.putOpt("serverName", mConfig.optString(Config.APP_ID));
			params.putOpt("serverCode", serverCode);
			String url = mConfig.optString(Config.AUTH_BASE_URI);
			String data = JsonUtils.getRequestJSON("appBindingService", params).toString();
			new AsyncTaskAuthentication(this).executeOnExecutor(Executors.newCachedThreadPool(), url, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Sends RetrieveUser with the account, the emailed code and the new password; success shows in
	// the 200 handler case and failure in the 182 case.
	void doChangePwd(String loginName, String pwd, String code ){
		try{
			JSONObject params = new JSONObject();
			params.putOpt("login_name", loginName);
			params.putOpt("code", code);
			params.putOpt("login_password", pwd);
			String url = mConfig.optString(Config.AUTH_BASE_URI);
			String data = JsonUtils.getRequestJSON("RetrieveUser", params).toString();
			new AsyncTaskAuthentication(this).executeOnExecutor(Executors
					.newCachedThreadPool(), url, data);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Sends ForgetPassword for the account; a failure restores the send button from the 182
	// handler case.
	void doSendCode(String loginName){
		try{
			JSONObject params = new JSONObject();
			params.putOpt("login_name", loginName);
			String url = mConfig.optString(Config.AUTH_BASE_URI);
			String data = JsonUtils.getRequestJSON("ForgetPassword", params).toString();
			new AsyncTaskAuthentication(this).executeOnExecutor(Executors
					.newCachedThreadPool(), url, data);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	// serverId, gameRoleId, productId and extraData are required, and a missing one throws
	// JSONException to the caller. billType defaults to BillCenter and matches case-insensitively:
	// "SMS" does nothing, "googleiab" means GoogleIAB, anything else means BillCenter.
	public void doBilling(JSONObject json) throws Exception {
		String serverId = json.getString("serverId");
		String gameRoleId = json.getString("gameRoleId");
		String productId = json.getString("productId");
		String extraData = json.getString("extraData");
		String billType = json.optString("billType", "BillCenter");
		if ("SMS".equalsIgnoreCase(billType)) {
		} else if ("GoogleIAB".equalsIgnoreCase(billType)) {
			doBilling(serverId, gameRoleId, productId, extraData,
					BillType.GoogleIAB);
		} else {
			doBilling(serverId, gameRoleId, productId, extraData,
					BillType.BillCenter);
		}
	}

	// An explicit currency always wins. Otherwise the default is GOOGLE_CURRENCY, or "USD" when
	// unset, and BillCenter uses the second element of APP_CURRENCIES when present: ["A","B"]
	// gives "B". A missing or one-element array keeps the default.
	String getCurrency(BillType billType, String currency) {
		if (!StringUtils.isEmpty(currency)) {
			return currency;
		}

		String pg = mConfig.optString(Config.GOOGLE_CURRENCY, "USD");
		switch (billType) {
		case BillCenter:
			try {
				pg = mConfig.optJSONArray(Config.APP_CURRENCIES).getString(1);
			} catch (Exception e) {

			}
			break;
		default:
			break;
		}
		return pg;
	}

	// A debug file on the SD card may override the SIM operator.
	String getMyOperator() {
		// Precedence: SimOperator from the debug file, then the SIM's operator, then "-1" when
		// neither is set.
		String simOperator = AndroidHelper.getSimOperator(mCurrContext);
		String debugOperator;
		try {
			String debug = Http.readFile(new File(AndroidHelper.getExtraSDRoot() + "/" + "meldenia" + "/", "debug"));
			debugOperator = new JSONObject(debug).optString("SimOperator");
		} catch (Exception e) {
			e.printStackTrace();
			debugOperator = null;
		}
		if (!StringUtils.isEmpty(debugOperator)) {
			return debugOperator;
		}
		if (!StringUtils.isEmpty(simOperator)) {
			return simOperator;
		}
		return "-1";
	}

	// The consume task posts the purchase to the billing server; havenext is true when an owned
	// product is consumed before a new buy. If the task cannot be started, a 185 failure is
	// posted.
	void launchConsumeFlow(Purchase purchase, boolean havenext) {
		try {
			String url = mConfig.optString(Config.BILL_BASE_URI);
			new AsyncTaskIABConsume(this).executeOnExecutor(Executors.newCachedThreadPool(), url, purchase, havenext);
		} catch (Exception e) {
			uiHandler.sendMessage(uiHandler.obtainMessage(185, new Result(2, e.getMessage(), null, "")));
		}
	}

	// Commits and consumes a list of purchases in one task; start failures are only logged.
	void launchConsumeMultiFlow(List<Purchase> purchases) {
		try {
			String url = mConfig.optString(Config.BILL_BASE_URI);
			new AsyncTaskIABMultiConsume(this).executeOnExecutor(Executors.newCachedThreadPool(), url, purchases);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Each call fetches the shared instance and also stores it in the field used by this class.
	public MonetizationManager getMonetizationManager(Activity activity) {
		mMonetizationManager = MonetizationManager.getInstance(activity);
		return mMonetizationManager;
	}

	public AnalyticsManager getAnalyticsManager(Activity activity) {
		mAnalyticsManager = AnalyticsManager.getInstance(activity);
		return mAnalyticsManager;
	}


    public void setTypeface(Typeface newface) {
        mTypeFace = newface;
    }
    // Runs after remote config arrives: the Facebook session is rebuilt with the new app id and
    // billing setup runs again with a new helper.
    void reInit() throws Exception {

        PassportLog.debug("UzoneService", "reinit()");
        initFacebook();
        initGoogleIAB(true);

    }

    void removePendingAuth() {
        mPendingAuth = null;
    }

    void removePendingBill() {
        mPendingBill = null;
    }


    // Sets the time to 0 so the next checkAllowRequest passes at once.
    void resetAllowRequest() {
        mLastRequest = 0;
    }

    void resetAllowBilling() {
        mLastRequestBill = 0;
    }

    // Returns null when the stored account cannot be parsed.
    User loadAccount() {
        try {
            return User.parseUser(mConfig.optString(Config.DEFAULT_ACCOUNT));
        } catch (Exception ex) {
        }
        return null;
    }

    // Merges new fields over the stored account JSON: stored {"a":1,"b":2} with new {"b":3}
    // becomes {"a":1,"b":3}. The result is committed and User.current refreshed from it. A parse
    // failure leaves the stored account unchanged.
    void saveAccount(String account) {
        try {
            JSONObject json = new JSONObject(account);
            JSONObject object = new JSONObject();
            String jsonStr = mConfig.optString(Config.DEFAULT_ACCOUNT);
            if (!StringUtils.isEmpty(jsonStr)) {
                object = new JSONObject(jsonStr);
            }

            Iterator<String> keys = json.keys();
            for (; keys.hasNext(); ) {
                String key = keys.next();
                object.put(key, json.get(key));
            }

            mConfig.put(Config.DEFAULT_ACCOUNT, object.toString());
            mConfig.commit();
            updateCurrentUser(loadAccount());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    // OPENING is skipped because a final state always follows. A cancel or authorization error
    // while an action is pending shows the not-granted dialog; every other change, closed states
    // included, goes to handlePendingAction.
    void onSessionStateChange(Session session, SessionState state, Exception exception) {

        if (state == SessionState.OPENING) {
            return;
        }
        PassportLog.debug("UzoneService", "onSessionStateChange : " + session);
        if (pendingAction != RequestType.NONE &&
                (exception instanceof FacebookOperationCanceledException ||
                        exception instanceof FacebookAuthorizationException)) {
            handlePermissionNotGranted();
        } else {
            handlePendingAction();
        }
    }

    // Posts a status update and reports it as a 183 message. actionView is enabled again on every
    // path except a session that is still opening.
    void newStatusUpdateRequest(Session session, String message, final View actionView) {
        if (session != null && session.getState().equals(SessionState.OPENING)) {
            return;
        }
        if (session != null && session.isOpened()) {
            PassportLog.debug("UzoneService", "newStatusUpdateRequest session:" + session);
            Request.newStatusUpdateRequest(session, message, new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    PassportLog.debug("UzoneService", "Request .newStatusUpdateRequest onCompleted response:" + response);
                    if (response.getError() == null) {
                        dismissMainDialog();
                        uiHandler.sendMessage(uiHandler.obtainMessage(183, new Result(0, "Success!", null, "")));
                    } else {
                        PassportLog.debug("UzoneService", "" + response.getError());
                        uiHandler.sendMessage(uiHandler.obtainMessage(183, new Result(2, "response.getError():" + response.getError(), null, "")));
                    }
                    actionView.setEnabled(true);
                }
            }).executeAsync();
        } else {
            actionView.setEnabled(true);
            uiHandler.sendMessage(uiHandler.obtainMessage(183, new Result(2, "newStatusUpdateRequest() session = " + session, null, "")));
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        PassportLog.debug("UzoneService", "newConfig=" + newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mMainDialog != null) {
                mMainDialog.isShowing();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mMainDialog != null) {
                mMainDialog.isShowing();
            }
        }


    }

    // The lifecycle calls forward to the Facebook lifecycle helper built in initFacebook.
    public void onResume() {
        uiHelper.onResume();
    }

    public void onPause() {
        uiHelper.onPause();
    }

    // Clears views, dialogs, pending work and the current user, signs out of Games, then disposes
    // of billing and closes the log writer, each of the last two in its own try.
    public void onDestroy() {
        PassportLog.debug("UzoneService", "Destroying helper.");

        RemoveWindowView();

        uiHelper.onDestroy();
        dismissMainDialog();
        removePendingAuth();
        removePendingBill();
        resetCurrentUser();

        onSignOutButtonClicked();

        try {
            mHelper.dispose();
        } catch (Exception ex) {
        }
        try {
            PassportLog.logWriter.close();
        } catch (Exception ex) {
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        uiHelper.onSaveInstanceState(outState);
    }

    // The active Facebook session sees the result first, then uiHelper, which passes share dialog
    // results to dialogCallback; after that the request code picks the follow-up.
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PassportLog.debug("UzoneService", "onActivityResult"+":"+requestCode+","+resultCode+","+data);
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(activity, requestCode, resultCode, data);
        }
        uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);

        switch (requestCode) {
            // 188 is the request code launchPurchaseFlow passes to the billing helper.
            case 188:
                if (mHelper != null && !mHelper.handleActivityResult(requestCode,resultCode, data)) {
                    PassportLog.debug("UzoneService", "onActivityResult mHelper not handled.");
                } else {
                    PassportLog.debug("UzoneService", "onActivityResult handled by IABUtil.");

                }
                break;

            // A successful Google sign-in resolution reconnects the client; a cancel posts a 182
            // with status 1.
            case RC_SIGN_IN_PLUS:
                if (resultCode == Activity.RESULT_OK) {
                    PassportLog.debug("UzoneService", "mConnectionResult4:" + mConnectionResult);
                    if (resultCode != Activity.RESULT_OK) {
                        mShouldResolve = false;
                    }

                    mIsResolving = false;
                    mGoogleApiClient_Plus.connect();
                } else {
                    PassportLog.debug("UzoneService", "mConnectionResult5:" + mConnectionResult);
                    uiHandler.sendMessage(uiHandler.obtainMessage(182, new Result(1, "Google+ Auth Canceled!", null, "")));
                }
                break;
            case RC_UNUSED_GAMES:
                // Result code 10001 drops the Games client and turns off auto-connect.
                if (resultCode == 10001) {
                    mGoogleApiClient_Games = null;
                    mConfig.setGooglePlayGameEnabled(false);
                }
                break;
            case RC_SIGN_IN_GAMES:
                // A failed Games sign-in turns off auto-connect; success connects the client
                // again.
                if (resultCode != Activity.RESULT_OK) {
                    mConfig.setGooglePlayGameEnabled(false);
                } else {
                    mGoogleApiClient_Games.connect();
                }
                break;
            // Request code 191 reports a share success when the result is OK and always closes the
            // main dialog.
            case 191:
                if (resultCode == Activity.RESULT_OK) {
                    uiHandler.sendMessage(uiHandler.obtainMessage(183, new Result(0, "Success!", null, "")));
                }
                dismissMainDialog();
                break;
        }

    }

    // Unlike doShowAchievements, this only shows a sign-in notice when not connected and remembers
    // nothing.
    public void onShowAchievementsRequested() {
        if (isSignedIn()) {
            mCurrActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient_Games), RC_UNUSED_GAMES);
        } else {
            BaseGameUtils.makeSimpleDialog(mCurrActivity, "Please sign in to view achievements.").show();
        }
    }

    public void onShowLeaderboardsRequested() {
        if (isSignedIn()) {
            mCurrActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient_Games), RC_UNUSED_GAMES);
        } else {
            BaseGameUtils.makeSimpleDialog(mCurrActivity, "Please sign in to view leaderboards.").show();
        }
    }

    void onSignInButtonClicked() {
        mGoogleApiClient_Games.connect();
    }

    // Each step is in its own try because the Games client may be null or never connected.
    void onSignOutButtonClicked() {
        try {
            Games.signOut(mGoogleApiClient_Games);
        } catch (Exception ex) {
        }
        try {
            if (mGoogleApiClient_Games.isConnected()) {
                mGoogleApiClient_Games.disconnect();
            }
        } catch (Exception ex) {
        }
    }


    // Stores a non-empty id under CP_ID; an empty id is only logged.
    public void setUserId(final String userId) {

        if (!StringUtils.isEmpty(userId)) {
            try {
                mConfig.put(Config.CP_ID, userId);
                mConfig.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            PassportLog.debug("UzoneService", "Failure set User ID!");
        }
    }

    // Replaces the host callback and rebinds the contexts used by toasts and new dialogs.
    public void setCallback(Activity activity, Callback cb) {
        callback = cb;
        mCurrActivity = activity;
        mCurrContext = mCurrActivity;
        mAppContext = mCurrActivity.getApplicationContext();
    }

    // A missing or unreadable local config is logged and start-up goes on with what is stored.
    void loadLocalConfig() {
        PassportLog.debug("UzoneService", "local config loading...");
        try {
            updateLocalConfig(Config.read_config(mCurrContext));
        } catch (Exception e) {
            PassportLog.debug("UzoneService", "Error when read local config file: " + e.getMessage());
        }
    }

    void resetCurrentUser() {
        User.current = new User();
    }

    // Button and EditText both extend TextView, so the TextView branch alone reaches every text
    // view.
    void setTypeface(View v, Typeface typeface) {
        if (v == null || typeface == null) {
            return;
        }
        if (v instanceof Button) {
            ((Button) v).setTypeface(typeface);
        }
        if (v instanceof TextView) {
            ((TextView) v).setTypeface(typeface);
        }
        if (v instanceof EditText) {
            ((EditText) v).setTypeface(typeface);
        }
    }

    // Starts a Play purchase under request code 188, so onActivityResult must pass that result to
    // the helper. The payload joins serverId, source, uID, sku, currency and cparam with the
    // separator CommitGoogleIAB splits on. A user cancel posts status 1, any other failure status
    // 2, and success consumes the new purchase with havenext false.
    void launchPurchaseFlow(final Purchase purchase) {
        try {
            mHelper.flagEndAsync();
            mHelper.launchPurchaseFlow(mCurrActivity, purchase.getSku(),
                    IabHelper.ITEM_TYPE_INAPP, 188,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        public void onIabPurchaseFinished(IabResult result,
                                                          Purchase ownedPurchase) {

                            PassportLog.debug("UzoneService", "onIabPurchaseFinished(),result:"
                                    + result + ",ownedPurchase:" + ownedPurchase);

                            try {
                                if (result.isFailure()) {
                                    if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                                        uiHandler.sendMessage(uiHandler.obtainMessage(185, new Result(1, result.getMessage(), null, "")));
                                    } else {
                                        uiHandler.sendMessage(uiHandler.obtainMessage(185, new Result(2, result.getMessage(), null, "")));
                                    }
                                } else {
                                    launchConsumeFlow(ownedPurchase, false);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    },
                    purchase.getServerId() + "┇" + purchase.getSource() + "┇" + purchase.getUID() + "┇" + purchase.getSku() + "┇" + purchase.getCurrency() + "┇" + purchase.getCparam());
        } catch (Exception ex) {

        }
    }

    // Creates the helper when init is true or none exists, then starts its async setup. A failed
    // setup only stores the message in IABSetupResult and posts nothing.
    void setupGoogleIAB(final int messageId, boolean init, final Object... params) {


        if (init || mHelper == null) {
            mHelper = new IabHelper(mCurrContext, mConfig.getGooglePlayIABRSAKey());
        }
        if (mHelper != null) {
            try {
                mHelper.enableDebugLogging(false);
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        try {
                            PassportLog.debug("UzoneService", "Setup finished.");
                            if (result.isFailure()) {
                                PassportLog.debug("UzoneService", "Problem setting up in-app billing: " + result);
                                IABSetupResult = result.getMessage();
                                return;
                            }
                            PassportLog.debug("UzoneService", result.toString());
                            mIabHelperIsEnabled = true;
                            // The message id names the operation to run once setup succeeds: 188
                            // bills with five params, 1881 consumes the Purchase in params[0],
                            // 1882 consumes all owned purchases, 1884 queries them. Any other id
                            // only marks billing as enabled.
                            switch (messageId) {
                                case 188:
                                    billGoogleIAB(params[0] + "", params[1] + "", params[2] + "", params[3] + "", params[4] + "");
                                    break;
                                case 1881:
                                    ConsumeGoogleIABOwnedPurchase((Purchase) params[0]);
                                    break;
                                case 1882:
                                    ConsumeGoogleIABOwnedPurchases();
                                    break;
                                case 1884:
                                    QueryGoogleIABOwnedPurchases();
                                    break;

                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            } catch (Exception ex) {
            }
        } else {
            uiHandler.sendMessage(uiHandler.obtainMessage(185, new Result(2, "IAB Initialization Error!", null, "")));
        }
    }

    // Password reset dialog built fresh each time. It reuses mAccount, mPassword and mSendCode, so
    // the last dialog built owns them. Back returns to the login chooser.
    void showChagePwd() {
        if (mChagePwdDialog != null && mChagePwdDialog.isShowing()) {
            mChagePwdDialog.dismiss();
        }
        // A countdown of an earlier dialog would rewrite this dialog's send button.
        if (timer != null) {
            timer.cancel();
        }
        mChagePwdDialog = new Dialog(mCurrActivity, R.style.com_meldenia_dialog4);
        View view = LayoutInflater.from(mAppContext).inflate(R.layout.com_meldenia_dialog_change_pwd, null);
        mSendCode = (Button) view.findViewById(R.id.com_meldenia_login_sendcode);
        mBack = (Button) view.findViewById(R.id.com_meldenia_login_back);
        mAccount = (EditText) view.findViewById(R.id.com_meldenia_account_text);
        mChagePwd = (Button) view.findViewById(R.id.com_meldenia_login_chagepwd);
        mPassword = (EditText) view.findViewById(R.id.com_meldenia_new_pwd_text);
        mConfirmpwd = (EditText) view.findViewById(R.id.com_meldenia_confirm_pwd_text);
        mCode = (EditText) view.findViewById(R.id.com_meldenia_change_pwd_code);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAllowRequest();
                doAuth(null, null, null, null, AuthType.AuthCenter);
                if (mChagePwdDialog != null && mChagePwdDialog.isShowing()) {
                    mChagePwdDialog.dismiss();
                }
            }
        });

        mChagePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAllowRequest();
                String password = mPassword.getText().toString();
                String confirm = mConfirmpwd.getText().toString();
                if (mAccount.getText().toString().equals("")) {
                    Toast.makeText(mCurrActivity, mCurrActivity.getResources()
                            .getString(R.string.com_meldenia_account_reg_pwd_error_003), Toast.LENGTH_LONG).show();
                    return;
                }
                if (mCode.getText().toString().equals("")) {
                    Toast.makeText(mCurrActivity, mCurrActivity.getResources()
                            .getString(R.string.com_meldenia_account_reg_pwd_error_004), Toast.LENGTH_LONG).show();
                    return;
                }
                // The new password must be 6 to 18 characters and match its confirmation: 5
                // characters show error 002, while 6 or 18 pass to the match check.
                if (password.length() <= 18 && password.length() >= 6) {
                    if (!password.equals(confirm)) {
                        Toast.makeText(mCurrActivity, mCurrActivity.getResources()
                                .getString(R.string.com_meldenia_account_reg_pwd_error_001), Toast.LENGTH_LONG).show();
                        return;
                    }
                    doChangePwd(mAccount.getText().toString(), password, mCode.getText().toString());
                    if (mChagePwdDialog != null && mChagePwdDialog.isShowing()) {
                        mChagePwdDialog.dismiss();
                    }
                    return;
                }
                Toast.makeText(mCurrActivity, mCurrActivity.getResources()
                        .getString(R.string.com_meldenia_account_reg_pwd_error_002), Toast.LENGTH_LONG).show();
            }
        });

        mSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is sent only for a non-empty account; the button then stays disabled
                // for the countdown.
                if (mAccount.getText().toString().equals("")) {
                    Toast.makeText(mCurrActivity, mCurrActivity.getResources()
                            .getString(R.string.com_meldenia_account_reg_pwd_error_003), Toast.LENGTH_LONG).show();
                    return;
                }
                Drawable waiting = mCurrActivity.getResources().getDrawable(R.drawable.com_uzone_games_account_bt_fw_l);
                final Drawable normal = mCurrActivity.getResources().getDrawable(R.drawable.com_uzone_games_account_bt_fw);
                final String sendText = mCurrActivity.getResources().getString(R.string.com_meldenia_login_change_pwd_sendcode);
                final String waitText = mCurrActivity.getResources().getString(R.string.com_meldenia_account_reg_account_send_email);
                mSendCode.setBackground(waiting);
                mSendCode.setClickable(false);
                doSendCode(mAccount.getText().toString());
                // Keep the send button disabled for 60 seconds, showing the remaining time.
                timer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        mSendCode.setText(waitText + "(" + millisUntilFinished / 1000 + "s)");
                    }

                    @Override
                    public void onFinish() {
                        mSendCode.setText(sendText);
                        mSendCode.setBackground(normal);
                        mSendCode.setClickable(true);
                    }
                }.start();
            }
        });

        mChagePwdDialog.setContentView(view);
        mChagePwdDialog.setCanceledOnTouchOutside(false);
        mChagePwdDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mChagePwdDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mChagePwdDialog.show();
    }

    // Hides or shows the login entry views when they exist.
    public void setAuthUIVisibility(int value) {
        if (uzoneLogo != null) {
            uzoneLogo.setVisibility(value);
        }
        if (loginEntryView != null) {
            loginEntryView.setVisibility(value);
        }
    }

    // Back only hides the entry views; it does not remove them.
    public void onBackPressed() {
        setAuthUIVisibility(View.INVISIBLE);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    // Google sign-in connected: the spinner closes, and with no hint the auth buttons come back.
    // updateButtons(true) then continues the pending sign-in or link.
    @Override
    public void onConnected(Bundle connectionHint) {
        PassportLog.debug("UzoneService", "mConnectionResultX:onConnected:" + connectionHint);
        AndroidHelper.dismissProgressDialog();

        if (connectionHint == null) {
            enablleAuthButton();

        }

        mShouldResolve = false;

        updateButtons(true);


    }

    @SuppressWarnings("deprecation")
    @Override
    public void onConnectionFailed(ConnectionResult result) {

        PassportLog.debug("UzoneService", "mConnectionResult7:onConnectionFailed:" + result);
        Log.d("UzoneService", "onConnectionFailed:" + result);
        // Only try to resolve the failure while a sign-in progress dialog is showing.
        if (!AndroidHelper.isProgressDialogShowing()) {
            return;
        }

        // The resolution returns under RC_SIGN_IN_PLUS; if it cannot be started, a plain reconnect
        // is tried. Failures without a resolution are left as they are, with the spinner still up.
        if (result.hasResolution()) {

            try {

                result.startResolutionForResult(mCurrActivity, RC_SIGN_IN_PLUS);
                mIsResolving = true;

            } catch (IntentSender.SendIntentException e) {

                Log.e("UzoneService", "Could not resolve ConnectionResult.", e);
                mIsResolving = false;
                mGoogleApiClient_Plus.connect();

            }
        }

    }


    public void set(JSONObject config) {

    }

    public void set(Bundle b) {

    }
	/**
	 * Switch to the password login interface
	 */
	void showPwdLogin() {
		// Password sign-in dialog. Sign in sends doReg with type "6" and an empty age, back
		// returns to the chooser, and the reset link opens showChagePwd.
		if (mSignDialog != null && mSignDialog.isShowing()) {
			mSignDialog.dismiss();
		}

		mSignDialog = new Dialog(this.mCurrActivity, R.style.com_meldenia_dialog4);
		View mSignView = LayoutInflater.from(mAppContext).inflate(R.layout.com_meldenia_dialog_pwd_login,
				null);

		mLogin = (Button) mSignView.findViewById(R.id.com_meldenia_login_signin);
		mBack = (Button) mSignView.findViewById(R.id.com_meldenia_login_back);
		mAccount = (EditText) mSignView.findViewById(R.id.com_meldenia_account_text);
		mPassword = (EditText) mSignView.findViewById(R.id.com_meldenia_pwd_text);
		mfpwd = (Button) mSignView.findViewById(R.id.com_meldenia_login_fpwd);

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetAllowRequest();
				// Back goes through the public doAuth with AuthCenter, so a saved account signs in
				// again instead of showing the chooser.
				doAuth(null, null, null, null, AuthType.AuthCenter);
				if (mSignDialog != null && mSignDialog.isShowing()) {
					mSignDialog.dismiss();
				}
			}
		});

		mfpwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetAllowRequest();
				showChagePwd();
				if (mSignDialog != null && mSignDialog.isShowing()) {
					mSignDialog.dismiss();
				}
			}
		});

		mLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetAllowRequest();
				if (mAccount.getText().toString().equals("")) {
					Toast.makeText(
							mCurrActivity,
							mCurrActivity.getResources().getString(
									R.string.com_meldenia_account_reg_pwd_error_003), Toast.LENGTH_LONG)
							.show();
				} else {
					String pwd = mPassword.getText().toString();
					doReg("6", mAccount.getText().toString(), pwd, null, null, null, "");
					if (mSignDialog != null && mSignDialog.isShowing()) {
						mSignDialog.dismiss();
					}
				}
			}
		});

		mSignDialog.setContentView(mSignView);
		mSignDialog.setCanceledOnTouchOutside(false);
		mSignDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mSignDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mSignDialog.show();
	}

	// Registration dialog. The two age buttons toggle by comparing each button's background with
	// the selected and default drawables, and Continue reads the choice back the same way.
	void showReg() {
		if (mRegDialog != null && mRegDialog.isShowing()) {
			mRegDialog.dismiss();
		}

		mRegDialog = new Dialog(this.mCurrActivity, R.style.com_meldenia_dialog3);
		View mRegView = LayoutInflater.from(mAppContext).inflate(R.layout.com_meldenia_dialog_reg, null);

		mclose = (ImageView) mRegView.findViewById(R.id.com_meldenia_account_close);
		mAge12 = (Button) mRegView.findViewById(R.id.com_meldenia_login_age_12);
		mAge13 = (Button) mRegView.findViewById(R.id.com_meldenia_login_age_13);
		mAccount = (EditText) mRegView.findViewById(R.id.com_meldenia_account_text);
		mPassword = (EditText) mRegView.findViewById(R.id.com_meldenia_pwd_text);
		mConfirmpwd = (EditText) mRegView.findViewById(R.id.com_meldenia_confirm_pwd_text);
		mContiue = (Button) mRegView.findViewById(R.id.com_meldenia_login_reg);

		mclose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mRegDialog != null && mRegDialog.isShowing()) {
					mRegDialog.dismiss();
				}
			}
		});

		mAge12.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 12岁
				Drawable d1 = mCurrActivity.getResources().getDrawable(
						R.drawable.com_meldenia_account_reg_12_s);

				Drawable d2 = mCurrActivity.getResources().getDrawable(
						R.drawable.com_meldenia_account_reg_12_d);

				// 13岁
				Drawable d3 = mCurrActivity.getResources().getDrawable(
						R.drawable.com_meldenia_account_reg_13_s);

				Drawable d4 = mCurrActivity.getResources().getDrawable(
						R.drawable.com_meldenia_account_reg_13_d);

				// Clicking 12 while it shows its default drawable selects 12 and clears 13; any
				// other state selects 13 and clears 12.
				if (d2.getConstantState().equals(mAge12.getBackground().getConstantState())) {
					mAge12.setBackground(d1);
					mAge13.setBackground(d4);
				} else {
					mAge12.setBackground(d2);
					mAge13.setBackground(d3);
				}
			}
		});

		mAge13.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 12岁
				Drawable d1 = mCurrActivity.getResources().getDrawable(
						R.drawable.com_meldenia_account_reg_12_s);

				Drawable d2 = mCurrActivity.getResources().getDrawable(
						R.drawable.com_meldenia_account_reg_12_d);

				// 13岁
				Drawable d3 = mCurrActivity.getResources().getDrawable(
						R.drawable.com_meldenia_account_reg_13_s);

				Drawable d4 = mCurrActivity.getResources().getDrawable(
						R.drawable.com_meldenia_account_reg_13_d);

				if (d4.getConstantState().equals(mAge13.getBackground().getConstantState())) {
					mAge13.setBackground(d3);
					mAge12.setBackground(d2);
				} else {
					mAge13.setBackground(d4);
					mAge12.setBackground(d1);
				}
			}
		});

		mContiue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String ageStr;

				Drawable drawable = mCurrActivity.getResources().getDrawable(
						R.drawable.com_meldenia_account_reg_12_s);

				// The 12 button showing its selected drawable gives "1-12"; any other state gives
				// "13".
				if (drawable.getConstantState().equals(mAge12.getBackground().getConstantState()))
					ageStr = "1-12";
				else
					ageStr = "13";
				String pwd1, pwd2;
				pwd1 = mPassword.getText().toString();
				pwd2 = mConfirmpwd.getText().toString();

				if (mAccount.getText().toString().equals("")) {
					Toast.makeText(
							mCurrActivity,
							mCurrActivity.getResources().getString(
									R.string.com_meldenia_account_reg_pwd_error_003), Toast.LENGTH_LONG)
							.show();
				}
				// password must be 6 to 18 characters long
				else if (pwd1.length() > 18 || pwd1.length() < 6) {
					Toast.makeText(
							mCurrActivity,
							mCurrActivity.getResources().getString(
									R.string.com_meldenia_account_reg_pwd_error_002), Toast.LENGTH_LONG)
							.show();
				} else if (!pwd1.equals(pwd2)) {
					// check the pwd1 is equal to pwd2
					Toast.makeText(
							mCurrActivity,
							mCurrActivity.getResources().getString(
									R.string.com_meldenia_account_reg_pwd_error_001), Toast.LENGTH_LONG)
							.show();
				} else {
					doReg("0", mAccount.getText().toString(), pwd2, null, null, null, ageStr);
					if (mRegDialog != null && mRegDialog.isShowing()) {
						mRegDialog.dismiss();
					}
				}
			}
		});

		// The display size is only logged.
		Display display = mCurrActivity.getWindowManager().getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();

		PassportLog.debug("UzoneService", "width:" + width);
		PassportLog.debug("UzoneService", "height:" + height);

		mRegDialog.setContentView(mRegView);
		mRegDialog.setCanceledOnTouchOutside(false);
		mRegDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mRegDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mRegDialog.show();
	}

	// Fetches announcements from the configured notice URL or a built-in default; errors while
	// starting the task are only logged.
	void syncNoticeConfig() {
		PassportLog.debug("UzoneService", "syncing notice config()");
		String remotConfig;

		try {
			remotConfig = mConfig.optString(Config.NOTICE_URI);

			if (StringUtils.isEmpty(remotConfig)) {
				remotConfig = "http://203.0.113.10/order/exportfile/announcement.txt";
			}

			new AsyncTaskNoticeConfig(this).executeOnExecutor(Executors.newCachedThreadPool(), remotConfig);
		} catch (Exception e) {
			// do not modify
			e.printStackTrace();
		}
	}

	// Requests this game's config by app id from BASE_URI.
	void syncRemotConfig(String strGID) {
		PassportLog.debug("UzoneService", "syncing remot config(appId:" + strGID + ")");
		String baseUri;
		try {
			JSONObject jo = new JSONObject();
			jo.putOpt("gName", strGID);
			baseUri = mConfig.optString(Config.BASE_URI);
			String request = JsonUtils.getRequestJSON("GetGameConfigBySName", jo).toString();

			new AsyncTaskConfig(this).executeOnExecutor(Executors.newCachedThreadPool(), baseUri, request);
		} catch (Exception e) {
			// do not modify
			e.printStackTrace();
		}
	}

	// Fetches the version list from the configured URL or a built-in default.
	void syncVersionConfig() {
		PassportLog.debug("UzoneService", "syncing version config()");
		String remotConfig = null;

		try {
			remotConfig = mConfig.optString(Config.VERSION_URI);

			if (StringUtils.isEmpty(remotConfig)) {
				remotConfig = "http://updates.example/bi/versions.txt";
			}

			new AsyncTaskVersionConfig(this).executeOnExecutor(Executors.newCachedThreadPool(), remotConfig);
		} catch (Exception e) {
			// do not modify
			e.printStackTrace();
		}
	}

	/**
	 * Generate callback when Google Play services connects and disconnects.
	 * 
	 * @param connected
	 *            True if we are connected, false if disconnected.
	 */
	void updateButtons(boolean connected) {
		// When connected, the current person is read and the pending Auth continues: a sign-in
		// uses AuthType.Google, and a link binds the person's id with type "4". With no pending
		// Auth nothing else happens. When not connected, a toast is shown, the buttons come back
		// and a Google auth failure is posted.
		if (connected) {
			mGooglePerson_Plus = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient_Plus);
			PassportLog.debug("UzoneService", "UpdateButtons onCompleted person:" + mGooglePerson_Plus);

			if (mPendingAuth != null) {
				if (!mPendingAuth.isLinkAction())
					doAuth(mPendingAuth.setAuthType(AuthType.Google));
				else if (mGooglePerson_Plus != null)
					bindingAccount(User.current.getPpid(), "4",
							mGooglePerson_Plus.getId());
			}
		} else {
			if (mConnectionResult == null) {
				AndroidHelper.Toast(mCurrContext, R.string.com_meldenia_loading_status);
			} else {
				AndroidHelper.Toast(mCurrContext, R.string.com_meldenia_signed_out_status);
			}

			enablleAuthButton();
			// 182: auth finished message
			uiHandler.sendMessage(uiHandler.obtainMessage(182, new Result(2, "Error!",
					AuthType.Google, "")));
		}
	}

	// Copies only the server-side identity fields, so the name and password set by doReg stay on
	// User.current.
	void updateCurrentUser(User udata) {
		if (udata != null) {
			User.current.setCreateTime(udata.getCreateTime());
			User.current.setId(udata.getId());
			User.current.setPpid(udata.getPpid());
			User.current.setLoginType(udata.getLoginType());
			User.current.setThirdId(udata.getThirdId());
		}
	}

	// Linked providers show as linked and their buttons are disabled; buttons are never re-enabled
	// here. Login types other than 2, 3 and 4 leave the status text unchanged.
	void updateLinkState(List<Integer> linkedTypes) {
		if (linkedTypes.contains(3)) {
			mLinkToFacebook.setText(mCurrContext.getString(R.string.com_meldenia_linked));
			mLinkToFacebook.setEnabled(false);
		}

		if (linkedTypes.contains(4)) {
			mLinkToGoogle.setText(mCurrContext.getString(R.string.com_meldenia_linked));
			mLinkToGoogle.setEnabled(false);
		}

		if (User.current.getLoginType().equals("2")) {
			mAccountStatus.setText(mCurrContext
					.getString(R.string.com_meldenia_currently_logged_in_as_guest));
		} else if (User.current.getLoginType().equals("3")) {
			mAccountStatus.setText(mCurrContext
					.getString(R.string.com_meldenia_currently_logged_in_with_facebook)
					+ (mFacebookGraphUser == null ? "" : " " + mFacebookGraphUser.getName()));
		} else if (User.current.getLoginType().equals("4")) {
			mAccountStatus.setText(mCurrContext
					.getString(R.string.com_meldenia_currently_logged_in_with_google)
					+ (mGooglePerson_Plus == null ? "" : " " + mGooglePerson_Plus.getDisplayName()));
		}
	}

	/**
	 * Updates local config.
	 * 
	 * @throws Exception
	 */
	void updateLocalConfig(JSONObject newConfig) throws Exception {
		// Copies every Config key present with a non-empty value. APP_ID is stored as text and
		// SDK_VERSION always as "1.0.0". Any other value is stored as a JSON array when it parses
		// as one: the text ["USD","EUR"] becomes an array, which is how getCurrency can read index
		// 1.
		PassportLog.debug("UzoneService", "local config updating...");
		for (Config c : Config.values()) {
			Object object = newConfig.opt(c.name());
			if (object != null && !StringUtils.isEmpty(object.toString())) {
				// one key is stored as plain text, one is pinned to "1.0.0",
				// the rest are stored as JSON arrays when they parse as one
				if (c == Config.APP_ID) {
					mConfig.put(c, object.toString());
				} else if (c == Config.SDK_VERSION) {
					mConfig.put(c, "1.0.0");
				} else {
					JSONArray arr = null;
					try {
						arr = new JSONArray(object.toString());
					} catch (Exception e) {
					}
					if (arr == null) {
						mConfig.put(c, object);
					} else {
						mConfig.put(c, arr);
					}
				}
			}
		}
		// Device ids are refreshed on every update; IMEI and IMSI fall back to the UDID when
		// unreadable.
		String udid = validateUDID(mCurrContext);
		mConfig.put(Config.UDID, udid);
		String imei = AndroidHelper.getImei(mCurrContext);
		imei = StringUtils.isEmpty(imei) ? new String(udid) : imei;
		mConfig.put(Config.IMEI, imei);
		String imsi = AndroidHelper.getIMSI(mCurrContext);
		imsi = StringUtils.isEmpty(imsi) ? new String(udid) : imsi;
		mConfig.put(Config.IMSI, imsi);
		mConfig.commit();
		Log.d("TIAOSHI",
				"Config updated from " + mConfig.optString(Config.CONFIG_SOURCE) + ", debug mode is "
						+ mConfig.optBoolean(Config.MODE_DEBUG));
	}

	// Uses the IMEI, or the Android UUID when none, with hyphens removed: "ab-cd-12" becomes
	// "abcd12". It may still return an empty value when both sources are empty.
	String validateUDID(Context context) {
		String udid = AndroidHelper.getImei(context);
		if (StringUtils.isEmpty(udid)) {
			udid = AndroidHelper.getAndroidUUID(context);
		}
		if (!StringUtils.isEmpty(udid)) {
			udid = udid.replace("-", "");
		}
		PassportLog.debug("UzoneService", "UDID:" + udid);
		return udid;
	}

	// Opens the web billing page in the main dialog with JavaScript enabled. The parameters are
	// appended with "&", so the configured WEB_BILL_URI must already contain a query string.
	public void webBillIAB(String serverId, String roleId, String mItem, String extData, String limititem) {
		PassportLog.debug("UzoneService", "webBillIAB");
		mMainDialog = new Dialog(this.mCurrActivity, R.style.com_meldenia_dialog4);
		View inflater = LayoutInflater.from(mAppContext).inflate(
				R.layout.com_meldenia_dialog_web, null);
		ImageView close = (ImageView) inflater.findViewById(R.id.com_meldenia_image_close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissMainDialog();
			}
		});

		WebView webView = (WebView) inflater.findViewById(R.id.webView1);
		PassportLog.debug("UzoneService", "webbilluri:=" + mConfig.optString(Config.WEB_BILL_URI));
		webView.loadUrl(mConfig.optString(Config.WEB_BILL_URI) + "&gameServerId=" + serverId
				+ "&gameRoleId=" + roleId + "&extraData=" + extData + "&source=" + User.current.getPpid()
				+ "&limititem=" + limititem);
		PassportLog.debug("UzoneService", mConfig.optString(Config.WEB_BILL_URI) + "&gameServerId="
				+ serverId + "&gameRoleId=" + roleId + "&extraData=" + extData + "&source="
				+ User.current.getPpid() + "&limititem=" + limititem);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			// keep navigation inside this WebView
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});

		mMainDialog.setContentView(inflater);
		mMainDialog.setCanceledOnTouchOutside(false);
		mMainDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mMainDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mMainDialog.show();
	}

	// Only id 1 is handled: it returns when Play services are available, shows the platform's
	// recovery dialog under request code 193 when the error is user-recoverable, and otherwise
	// shows a generic error.
	protected void showDialog(int id) {
		switch (id) {

		case 1:
			int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mCurrContext);
			if (available == ConnectionResult.SUCCESS) {
				return;
			}
			if (GooglePlayServicesUtil.isUserRecoverableError(available)) {
				// 193: request code for resolving the Play services error
				GooglePlayServicesUtil.getErrorDialog(available, mCurrActivity, 193)
						.show();
				return;
			}

			new AlertDialog.Builder(mCurrContext).setMessage(R.string.com_meldenia_plus_generic_error)
					.setCancelable(true).create().show();
			break;
		}
	}

	
}

