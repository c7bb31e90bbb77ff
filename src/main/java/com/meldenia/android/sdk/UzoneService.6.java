package com.meldenia.android.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.meldenia.android.sdk.android.AndroidHelper;
import com.meldenia.android.sdk.android.JsonUtils;
import com.meldenia.android.sdk.android.ShareUtils;
import com.meldenia.android.sdk.android.StringUtils;
import com.meldenia.android.sdk.iabutil.Purchase;
import com.meldenia.android.sdk.internal.AuthType;
import com.meldenia.android.sdk.internal.BillType;
import com.meldenia.android.sdk.internal.Config;
import com.meldenia.android.sdk.internal.Http;
import com.meldenia.android.sdk.internal.RequestType;
import com.meldenia.android.sdk.model.Auth;
import com.meldenia.android.sdk.model.Billing;
import com.meldenia.android.sdk.model.User;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;
import org.json.JSONObject;

public class UzoneService implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	public enum PendingDisplay {
		NONE, GOOGLE_ACHIEVEMENTS, GOOGLE_LEADERBOARDS
	}

	Activity mCurrActivity;
	Context mCurrContext;
	Bundle mSavedInstanceState;

	static UzonePreferences mConfig;

	// Facebook
	Session.StatusCallback facebookCallback;
	UiLifecycleHelper uiHelper;
	RequestType pendingAction;
	Bundle pendingBundle;

	// Google
	GoogleApiClient mGoogleApiClient_Plus;
	GoogleApiClient mGoogleApiClient_Games;

	// Extend
	Auth mPendingAuth;
	Billing mPendingBill;
	private PendingDisplay pendingDisplay = PendingDisplay.NONE;

	// View
	Button mSignInFacebook;
	Button mSignInGoogle;
	Button mSignInGuest;
	Button mShareToFacebook;

	@SuppressLint("HandlerLeak")
	Handler uiHandler;

	// Manager
	MonetizationManager mMonetizationManager;
	AnalyticsManager mAnalyticsManager;

	void handlePendingAction() {
		PassportLog.debug("UzoneService", "handlePendingAction>pendingAction:"
				+ pendingAction);
		// The pending action is copied and cleared before dispatch, so a request started from
		// inside this switch can set a new pending action without it being wiped afterwards.
		RequestType pa = pendingAction;
		ResetPendingAction();
		Session session = Session.getActiveSession();
		String msg = "";
		// One message is obtained up front and reused by whichever branch reports a closed
		// session; FACEBOOK_AUTH sends its own message instead.
		Message m = uiHandler.obtainMessage(195);
		// Unboxing a null pending action here throws, so this must only run after doRequest,
		// doShare or an auth flow has set one.
		switch (pa) {
		case FACEBOOK_AUTH:
		{
			// A closed session means login failed or was cancelled; the caller gets a result with
			// code 2 and the session text instead of a Graph request.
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
				// The payload pairs the request type with a null data slot so the receiver can
				// tell which Facebook request failed.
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

	void handlePermissionNotGranted() {
		// The action is captured before the dialog shows, so the title reflects the request that
		// lacked permission even if the pending action changes later.
		final RequestType pa = pendingAction;
		new AlertDialog.Builder(mCurrContext)
				.setTitle(getPGRDialogTitle(pa))
				.setMessage("Permission not granted!").setCancelable(false)
				.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						enablleAuthButton();
						// Resetting happens only when the user presses the button; the dialog
						// cannot be cancelled, so the pending action stays set until then.
						ResetPendingAction();
					}
				}).show();
	}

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

	boolean hasPublishPermission(Session session) {
		return session != null && session.getPermissions().contains("publish_actions");
	}

	boolean hasQueryAppFriendsPermission(Session session) {
		return session != null && session.getPermissions().contains("user_friends");
	}

	void init() throws Exception {
		PassportLog.debug("UzoneService", "init()");
		initFacebook();
		initGoogleApiClient_Plus();
		initGoogleApiClient_Games(true);
		initGoogleIAB(false);
	}

	void initFacebook() throws Exception {
		String appId = mConfig.getFacebookAppId();
		PassportLog.debug("UzoneService", "init facebook:" + appId + "|"
				+ AndroidHelper.getKeyHash(mCurrContext));
		Session session = new Session.Builder(mCurrContext).setApplicationId(appId).build();
		Session.setActiveSession(session);
		uiHelper = new UiLifecycleHelper(mCurrActivity, facebookCallback);
		uiHelper.onCreate(mSavedInstanceState);
	}

	/**
	 * Despite the parameter name, true connects the Games client when Play Games is enabled, and
	 * false shows the retry dialog instead of connecting.
	 */
	void initGoogleApiClient_Games(boolean handlePendingAuth) {
		if (handlePendingAuth) {
			if (mConfig.isGooglePlayGameEnabled()) {
				ConnGames();
			}
		} 
		else {
			PopupAuthRetry1Dialog();
		}
	}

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

	void initGoogleIAB(boolean enabled) {
		String rsa = mConfig.getGooglePlayIABRSAKey();
		try {
			// Only the first and last 10 characters reach the log. A key shorter than 10
			// characters, or a null key, throws here and the unmasked value is logged unchanged.
			rsa = rsa.substring(0, 10) + "..."
					+ rsa.substring(rsa.length() - 10);
		} catch (Exception e) {

		}
		PassportLog.debug("UzoneService", "init google iab:" + rsa);
		// The -1 argument is passed through to setupGoogleIAB as given.
		setupGoogleIAB(-1, enabled);
	}

	boolean isOnlyGuestAuthForUserAge() {
		String userAge = mConfig.optString(Config.USER_AGE);
		if (StringUtils.isEmpty(userAge)) {
			return true;
		}
		// The "2-12" age band, like a missing age, limits sign-in to guest only.
		if (userAge.equals("2-12")) {
			return true;
		}
		return false;
	}

	boolean isSessionStateClosed(Session session) {
		// Callers must pass a non-null session; only the two closed states count, so opening or
		// opened sessions proceed to the request.
		return session.getState() == SessionState.CLOSED_LOGIN_FAILED
				|| session.getState() == SessionState.CLOSED;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient_Games != null && mGoogleApiClient_Games.isConnected();
	}

	public void doShowAchievements() {
		if (isSignedIn()) {
			mCurrActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient_Games), 5001);
		} else {
			// The requested screen is remembered so it can be shown once the Games client connects
			// after the retry dialog.
			pendingDisplay = PendingDisplay.GOOGLE_ACHIEVEMENTS;
			initGoogleApiClient_Games(false);
		}
	}

	public void doShowLeaderboards() {
		if (isSignedIn()) {
			mCurrActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient_Games), 5001);
		} else {
			pendingDisplay = PendingDisplay.GOOGLE_LEADERBOARDS;
			initGoogleApiClient_Games(false);
		}
	}

	public void doRequest(RequestType requestType, Bundle requestParams) {
		// Each request replaces, not merges, the previous parameters, so keys from an earlier call
		// never leak into this one.
		pendingBundle.clear();
		pendingAction = requestType;
		if (requestParams != null) {
			pendingBundle.putAll(requestParams);
		}
		PassportLog.debug("UzoneService", "doRequest>requestType:" + requestType + ",requestParams:" + requestParams);
		switch( requestType ) {
		case FACEBOOK_SHARE_TO_TIMELINE:
			if( mConfig.isFacebookShareEnabled() ) {
				// Sharing defaults to the dialog; any share_way other than "api" or "dialog" does
				// nothing.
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

	void doPendingAuth(boolean show) {
		if (mPendingAuth != null) {
			doAuth(mPendingAuth.setCallback(show));
		}
	}

	void doPendingBilling() {
		if (mPendingBill != null) {
			doBilling(mPendingBill.getServerId(), mPendingBill.getGameRoleId(), mPendingBill.getProductId()
					, mPendingBill.getExtraData(), mPendingBill.getBillType());
		}
	}

	public void doDeauth() {
		pendingAction = RequestType.FACEBOOK_DEAUTH;
		PassportLog.debug("UzoneService", "doDeauth(" + pendingAction + ")");
		clearAccount();
		doDeauth(AuthType.Facebook);
		doDeauth(AuthType.Google);
		AndroidHelper.showProgressDialog(mCurrContext, "Logging out...");
		// The success result is sent after a fixed 2000 ms delay regardless of whether the
		// Facebook and Google sign-outs have finished.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AndroidHelper.dismissProgressDialog();
				uiHandler.sendMessage(uiHandler.obtainMessage(1821,
						new Result(0, "Deauth Success!", null, "")));
			}
		}, 2000);
	}

	public void doDeauth(AuthType authType) {
		switch (authType) {
		case Google:
			// Sign-out is skipped when the Plus client is absent or not connected, so a
			// disconnected client keeps its default account.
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
				// With no active session, a fresh one is created and closed so its stored token is
				// cleared and later lookups find a closed session rather than null.
				session = new Session(mCurrContext);
				Session.setActiveSession(session);
				session.closeAndClearTokenInformation();
			}
			break;
		default:
			break;
		}
		// Any queued auth is dropped on every sign-out, so doPendingAuth will not re-authenticate
		// afterwards.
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



	void enablleAuthButton() {
		AndroidHelper.dismissProgressDialog();

		if (mSignInFacebook != null) {
			mSignInFacebook.setVisibility(mConfig.isFacebookLoginEnabled() ? View.VISIBLE : View.GONE);
		}
		if (mSignInGoogle != null) {
			mSignInGoogle.setVisibility(mConfig.isGoogleLoginEnabled() ? View.VISIBLE : View.GONE);
		}
		// These later checks override the visibility set just above: the age rule decides the
		// final visibility of both sign-in buttons.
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
			// The guest button is always enabled, keeping at least one sign-in path for restricted
			// ages.
			mSignInGuest.setEnabled((true));
		}
		if (mSignInFacebook != null) {
			mSignInFacebook.setEnabled(!isOnlyGuestAuthForUserAge());
		}
		if (mShareToFacebook != null) {
			// Sharing needs the Facebook app installed and an age that allows non-guest sign-in.
			mShareToFacebook.setEnabled(ShareUtils.hasFacebook(mCurrActivity) && !isOnlyGuestAuthForUserAge());
		}
	}

	// query binding user info
	void findBindingAccount(String ppid) {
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

	void doReg(String loginType, String loginName, String loginPassword, String thirdLoginType, String thirdUserId, String thirdAccessToken, String u_age) {
		// Password and access token are masked in the log; only whether they were empty is
		// visible.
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
			// The user's name and password are stored before the request completes, so they are
			// set even if registration fails.
			User.current.setPwd(loginPassword);
			User.current.setName(loginName);
			new AsyncTaskAuthentication(this).executeOnExecutor( Executors.newCachedThreadPool(), url, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void doBindingServerCode(String serverCode) {
		PassportLog.debug("UzoneService", "doBindingServerCode(" + serverCode + ")");
		String ppid = User.current.getPpid();
		// A null ppid passes this check and is forwarded; only the empty string skips the binding.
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

	public void doBilling(JSONObject json) throws Exception {
		// getString throws if serverId, gameRoleId, productId or extraData is missing, and the
		// exception propagates to the caller.
		String serverId = json.getString("serverId");
		String gameRoleId = json.getString("gameRoleId");
		String productId = json.getString("productId");
		String extraData = json.getString("extraData");
		// Bill type defaults to BillCenter; "SMS" is accepted but starts no billing, and any
		// unknown value falls back to BillCenter.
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

	String getCurrency(BillType billType, String currency) {
		// An explicit currency always wins; otherwise Google's configured currency, defaulting to
		// "USD", is used.
		if (!StringUtils.isEmpty(currency)) {
			return currency;
		}

		String pg = mConfig.optString(Config.GOOGLE_CURRENCY, "USD");
		switch (billType) {
		case BillCenter:
			try {
				// BillCenter uses the second entry of the configured currency array; if the array
				// is missing or shorter than two, the Google default stays.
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
		String simOperator = AndroidHelper.getSimOperator(mCurrContext);
		String debugOperator;
		try {
			String debug = Http.readFile(new File(AndroidHelper.getExtraSDRoot() + "/" + "meldenia" + "/", "debug"));
			debugOperator = new JSONObject(debug).optString("SimOperator");
		} catch (Exception e) {
			e.printStackTrace();
			// A missing or malformed debug file is expected in normal use and simply falls through
			// to the SIM operator.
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

	void launchConsumeFlow(Purchase purchase, boolean z) {
		try {
			String url = mConfig.optString(Config.BILL_BASE_URI);
			new AsyncTaskIABConsume(this).executeOnExecutor(Executors.newCachedThreadPool(), url, purchase, z);
		} catch (Exception e) {
			// Failure to start the consume task is reported to the UI handler with code 2 and the
			// exception message.
			uiHandler.sendMessage(uiHandler.obtainMessage(185, new Result(2, e.getMessage(), null, "")));
		}
	}

	void launchConsumeMultiFlow(List<Purchase> purchases) {
		try {
			String url = mConfig.optString(Config.BILL_BASE_URI);
			new AsyncTaskIABMultiConsume(this).executeOnExecutor(Executors.newCachedThreadPool(), url, purchases);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MonetizationManager getMonetizationManager(Activity activity) {
		// The field is replaced on every call with the instance for the given activity.
		mMonetizationManager = MonetizationManager.getInstance(activity);
		return mMonetizationManager;
	}

	public AnalyticsManager getAnalyticsManager(Activity activity) {
		mAnalyticsManager = AnalyticsManager.getInstance(activity);
		return mAnalyticsManager;
	}

}
