package com.meldenia.android.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;
import com.meldenia.android.sdk.iabutil.IabHelper;
import com.meldenia.android.sdk.iabutil.Purchase;
import com.meldenia.android.sdk.internal.RequestType;
import com.meldenia.android.sdk.model.Auth;
import com.meldenia.android.sdk.model.Balance;
import com.meldenia.android.sdk.model.Billing;
import com.meldenia.android.sdk.model.Deposit;
import com.meldenia.android.sdk.model.User;
import java.util.ArrayList;
import java.util.List;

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

	/**
	 * Lets a leaderboard or achievements request made before the Google Games connection completes
	 * be shown once the connection is made.
	 */
	public enum PendingDisplay 
	{
		NONE,
		GOOGLE_ACHIEVEMENTS,
		GOOGLE_LEADERBOARDS
	};
	// Request codes for the Google sign-in flows
	static final int RC_SIGN_IN_PLUS=9000,RC_SIGN_IN_GAMES=9001;				
	GoogleApiClient mGoogleApiClient_Plus;
	Person mGooglePerson_Plus;
	GoogleApiClient mGoogleApiClient_Games;
	AnalyticsManager mAnalyticsManager;
	MonetizationManager mMonetizationManager;
	/**
	 * Starts as NONE. It records which Google Games screen to show once the Games client connects,
	 * so that a request made before sign-in is not dropped.
	 */
	private PendingDisplay pendingDisplay = PendingDisplay.NONE;
	/**
	 * Final and never assigned in a declaration, so every constructor must set it exactly once
	 * before returning, or the class will not compile.
	 */
	final int MIN_REQUEST;
	final int MIN_SHARE;
	/**
	 * Millisecond timestamp of the last request; compared against MIN_REQUEST to space out calls.
	 * Zero means no request has been made yet.
	 */
	long mLastRequest;
	long mLastRequestBill;
	private static final int RC_UNUSED_GAMES = 5001;
	
	/**
	 * Static, so the configuration is shared by every instance of the service in the process.
	 */
	static UzonePreferences mConfig;
	/**
	 * Permission lists are passed as arrays to the Facebook session requests.
	 */
	String[] publish_actions = { "publish_actions" };
	String[] user_friends={"user_friends"};
	
	// MONETIZATION
	IabHelper mHelper;
	/**
	 * Message reported while in-app billing is not set up; it is expected to be replaced by the
	 * setup result.
	 */
	String IABSetupResult = "Sorry, temporarily unavailable.";
	boolean mIabHelperIsEnabled;
	/**
	 * Purchases whose consume step failed are kept here so the consume can be tried again instead
	 * of losing the item.
	 */
	List<Purchase> mConsumeErrorList = new ArrayList<Purchase>();
	Auth mPendingAuth;
	Billing mPendingBill;
	
	// Pending request for the RequestCallback
	RequestType pendingAction;
	/**
	 * Holds the arguments for pendingAction until the Facebook session is ready to send it.
	 */
	Bundle pendingBundle;
	static final String TAG = "UzoneService";

	// if user login with facebook
	UiLifecycleHelper uiHelper;
	FacebookDialog.Callback dialogCallback;
	Session.StatusCallback facebookCallback;
	GraphUser mFacebookGraphUser;
	@SuppressLint("HandlerLeak")
	Handler uiHandler;
	// if user login with Google
	com.google.android.gms.common.ConnectionResult mConnectionResult;
	// if the user login with uzone account
	View loginEntryView;
	Dialog mAuthNoticeDialog;
	Dialog mAuthRetryDialog;
	/**
	 * mShouldResolve marks that the user asked to sign in; mIsResolving prevents a second
	 * resolution from starting while one is still in progress.
	 */
	boolean mIsResolving, mShouldResolve;
	GoogleApiClient.ConnectionCallbacks GamesConnCallback;
	GoogleApiClient.OnConnectionFailedListener GamesOnConnFailedListener;
	Bundle mSavedInstanceState;

	/**
	 * Static, like mConfig; every instance reads and writes the same preferences.
	 */
	static SharedPreferences mPrefer;
	Activity mCurrActivity;
	Context mCurrContext;
	Callback callback;
	Context mAppContext;
	Typeface mTypeFace;
	Dialog mMagicDialog,mNoticeDialog;
	Button mLogin,mReg,mSignPwd,mSignAccount,mContiue,mBack,mContinue,mSign,mSendCode,mChagePwd,mAge12,mAge13;
	Button mLinkToFacebook,mLinkToGoogle,mSignInFacebook,mShareToFacebook;
	Button mSignInGoogle,mSignInGuest,mfpwd;
	ImageView uzoneLogo,mclose;
	Dialog mRegDialog,mSignDialog,mAgeConfirmDialog,mChagePwdDialog;
	//邮箱登陆
	EditText mAccount, mPassword,mCode,mConfirmpwd;
		TextView  mAccountStatus;
	CountDownTimer timer;
	String currentLoginType;

	
}
