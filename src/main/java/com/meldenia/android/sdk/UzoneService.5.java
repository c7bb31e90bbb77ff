package com.meldenia.android.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.model.people.Person;
import com.meldenia.android.sdk.android.AndroidHelper;
import com.meldenia.android.sdk.android.JsonUtils;
import com.meldenia.android.sdk.android.StringUtils;
import com.meldenia.android.sdk.iabutil.IabHelper;
import com.meldenia.android.sdk.iabutil.IabResult;
import com.meldenia.android.sdk.iabutil.Inventory;
import com.meldenia.android.sdk.iabutil.Purchase;
import com.meldenia.android.sdk.internal.AnalysisType;
import com.meldenia.android.sdk.internal.AuthType;
import com.meldenia.android.sdk.internal.BillType;
import com.meldenia.android.sdk.internal.Config;
import com.meldenia.android.sdk.model.Auth;
import com.meldenia.android.sdk.model.Billing;
import com.meldenia.android.sdk.model.User;
import java.util.HashMap;
import java.util.concurrent.Executors;
import org.json.JSONObject;

@SuppressWarnings(
{ "deprecation" })
public class UzoneService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private static int[] $SWITCH_TABLE$com$meldenia$android$sdk$internal$AuthType;
	private static int[] $SWITCH_TABLE$com$meldenia$android$sdk$internal$BillType;

	static UzonePreferences mConfig;

	String currentLoginType;

	@SuppressLint("HandlerLeak")
	Handler uiHandler;

	long mLastRequest = 0;
	long mLastRequestBill = 0;

	AnalyticsManager mAnalyticsManager;
	GraphUser mFacebookGraphUser;
	GoogleApiClient mGoogleApiClient_Games;
	Person mGooglePerson_Plus;

	Session.StatusCallback facebookCallback;

	String[] publish_actions = { "publish_actions" };
	String[] user_friends = { "user_friends" };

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

	void RquestNewPublishFeedPermissions() {
		Session activeSession = Session.getActiveSession();
		Session.NewPermissionsRequest delayRequest = new Session.NewPermissionsRequest(mCurrActivity, publish_actions).setCallback(facebookCallback);
		activeSession.requestNewPublishPermissions(delayRequest);
	}


	void RquestNewReadUserFriendsPermissions() {
		Session activeSession = Session.getActiveSession();
		Session.NewPermissionsRequest delayRequest = new Session.NewPermissionsRequest(mCurrActivity, user_friends).setCallback(facebookCallback);

		activeSession.requestNewReadPermissions(delayRequest);
	}

	void SendFacebookGameRequests() {
		PassportLog.debug("UzoneService", "SendFacebookGameRequests:");
		Session session = ObtainFacebookActiveSession();
		if (session.isOpened()) {
			NewSendGameRequests();
		} else {
			OpenFacebookSessionForRead();
		}
	}

	public void achievementUnlock(String achievementId, String message) {
		if (isSignedIn()) {
			Games.Achievements.unlock(mGoogleApiClient_Games, achievementId);
		} else {
			if (!StringUtils.isEmpty(message)) {
				Toast.makeText(mCurrContext, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	public void achievementUnlock(int resId, String message) {
		achievementUnlock(mCurrContext.getString(resId), message);
	}

	void achievementToast(String achievementName) {
		if (!isSignedIn()) {
			Toast.makeText(mCurrContext, "Achievement: " + achievementName, Toast.LENGTH_LONG).show();
		}
	}

	public void achievementIncrement(int resId, int pendingSteps, String message) {
		achievementIncrement(mCurrContext.getString(resId), pendingSteps, message);
	}

	public void achievementIncrement(String achievementId, int pendingSteps, String message) {
		if (isSignedIn()) {
			Games.Achievements.unlock(mGoogleApiClient_Games, achievementId);
		} else {
			if (!StringUtils.isEmpty(message)) {
				Toast.makeText(mCurrContext, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	// Lets a request through at most once every 300 ms.
	boolean checkAllowRequest() {
		if (System.currentTimeMillis() - mLastRequest > 300) {
			mLastRequest = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	// Requires a signed-in user, then throttles billing to once every 300 ms.
	boolean checkAllowBilling() {
		if ( !User.isAuthSuccess() ) {
			doPendingAuth(false);
			return false;
		}

		if (System.currentTimeMillis() - mLastRequestBill > 300) {
			mLastRequestBill = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	public void doBalance(String serverId, String gameRoleId, String gateway, String extraData, BillType billType) {
		int billIndex = $SWITCH_TABLE$com$meldenia$android$sdk$internal$BillType()[billType.ordinal()];
	}

	public void billGoogleIAB(final String gameServerId, final String gameRoleId, final String productId, String extraData) {
		billGoogleIAB(gameServerId, gameRoleId, productId, null, extraData);
	}

	void billGoogleIAB(final String gameServerId, final String gameRoleId, final String productId, String currency, String extraData) {

		if (!mConfig.isGooglePlayIABEnabled()) {
			return;
		}

		final String currency_1 = getCurrency(BillType.GoogleIAB, currency);
		PassportLog.debug("UzoneService", "billGoogleIAB(gameServerId:" + gameServerId + ",gameRoleId:" + gameRoleId + ",productId:" + productId + ",currency:" + currency_1 + ",extraData:" + extraData + ")");

		final String extraData_1 = extraData;

		if (mIabHelperIsEnabled) {

			try {
				AndroidHelper.showProgressDialog(mCurrContext, "Checking...");
				mHelper.flagEndAsync();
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
			setupGoogleIAB(188, false, gameRoleId, productId, currency_1, extraData_1);
		}

	}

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

	Dialog mMagicDialog;

	Context mCurrContext;
	Context mAppContext;
	Activity mCurrActivity;

	Button mSignInGoogle;
	Button mSignInGuest;

	Button mSign;
	Button mReg;
	Button mSignInFacebook;
	Auth mPendingAuth;
	Billing mPendingBill;
	Typeface mTypeFace;

	public void doAnything(String extraData) {

	}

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

	public void doAccount() {

		currentLoginType = User.current.getLoginType();

		findBindingAccount(User.current.getPpid());

	}

	public void doAuth(String username, String password, String thirdUserId, String thirdAccessToken, AuthType authType) {
		if (!checkAllowRequest()) {
			return;
		}

		mPendingAuth = new Auth(true, false, username, password, thirdUserId, thirdAccessToken, authType);

		doAuth(mPendingAuth);
	}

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

	@SuppressLint("InflateParams")
	void doAuth(final Auth auth) {
		if (auth == null) {
			return;
		}

		AuthType authType = auth.getAuthType();
		String account = auth.getUsername();
		String thirdUserId = auth.getThirdUserId();
		String thirdAccessToken = auth.getThirdAccessToken();
		String authType2;
		switch ($SWITCH_TABLE$com$meldenia$android$sdk$internal$AuthType()[authType.ordinal()]) {

		case 1: {
			account = !"".equals(mConfig.optString(Config.DEFAULT_ACCOUNT_NAME)) ? mConfig.optString(Config.DEFAULT_ACCOUNT_NAME) : account;
			String password = !"".equals(mConfig.optString(Config.DEFAULT_ACCOUNT_PWD)) ? mConfig.optString(Config.DEFAULT_ACCOUNT_PWD) : "";

			doReg("6", account, password, null, null, null, null);
			break;
		}

		case 2:
			doAuth("1", account, null, null, null, null);
			break;

		case 3:

			if (StringUtils.isEmpty(account)) {
				account = mConfig.optString(Config.UDID);
				authType2 = "2";
			} else {
				authType2 = "1";
			}

			if (StringUtils.isEmpty(thirdUserId)) {
				if (mGooglePerson_Plus == null) {
					return;
				}
				thirdUserId = mGooglePerson_Plus.getId();
			}

			doAuth(authType2, account, null, "4", thirdUserId, thirdAccessToken);
			if (mConfig.isAppsFlyerEnabled()) {
				try {
					HashMap<String, Object> eventValue = new HashMap<>();
					AppsFlyerLib.getInstance().trackEvent(mCurrActivity, AnalysisType.MELDENIA_Auth_Google.name(), eventValue);
				} catch (Exception exception) {
				}
			}
			break;

		case 4:
			if (StringUtils.isEmpty(account)) {
				account = mConfig.optString(Config.UDID);
				authType2 = "2";
			} else {
				authType2 = "1";
			}

			if (StringUtils.isEmpty(thirdUserId)) {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened() && mFacebookGraphUser != null) {
					thirdUserId = mFacebookGraphUser.getId();
					thirdAccessToken = session.getAccessToken();
				} else {
					return;
				}
			}

			doAuth(authType2, account, null, "3", thirdUserId, thirdAccessToken);
			if (mConfig.isAppsFlyerEnabled()) {
				try {
					HashMap<String, Object> eventValue = new HashMap<>();
					AppsFlyerLib.getInstance().trackEvent(mCurrActivity, AnalysisType.MELDENIA_Auth_FB.name(), eventValue);
				} catch (Exception exception) {
				}
			}

			break;

		case 5:
			doAuth("2", mConfig.optString(Config.UDID), null, null, null, null);
			if (mConfig.isAppsFlyerEnabled()) {
				try {
					HashMap<String, Object> eventValue = new HashMap<>();
					AppsFlyerLib.getInstance().trackEvent(mCurrActivity, AnalysisType.MELDENIA_Auth_Guest.name(), eventValue);
				} catch (Exception exception) {
				}
			}
			break;

		case 6: {

			// A saved account signs in again the same way; otherwise the login dialog is shown.
			User user = loadAccount();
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

			mMagicDialog = new Dialog(mCurrActivity, R.style.com_meldenia_dialog4);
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

			mMagicDialog.setContentView(view);
			mMagicDialog.setCanceledOnTouchOutside(false);
			mMagicDialog.getWindow().setLayout(-1, -1);
			mMagicDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mMagicDialog.show();
			break;
		}

		default:
			break;

		}

	}

	public void doBilling(String serverId, String gameRoleId, String productId, String extraData, String payCode, BillType billType) {
		mPendingBill = new Billing(serverId, gameRoleId, productId, extraData, billType);
		if (!checkAllowBilling()) {
			return;
		}

		mAnalyticsManager.doTrack(AnalysisType.MELDENIA_PlaceOrder);
		PassportLog.debug("UzoneService", "billType:" + billType);
		switch ($SWITCH_TABLE$com$meldenia$android$sdk$internal$BillType()[billType.ordinal()]) {
			case 1:
				billGoogleIAB(serverId, gameRoleId, productId, extraData);
				break;
			case 3:
				billBillCenter(serverId, gameRoleId, productId, extraData);
				break;
			case 4:
				webBillIAB(serverId, gameRoleId, productId, extraData, payCode);
				break;
			default:
				break;
		}
	}

	public void doBilling(String serverId, String gameRoleId, String productId, String extraData, BillType billType) {
		mPendingBill = new Billing(serverId, gameRoleId, productId, extraData, billType);
		if (!checkAllowBilling()) {
			return;
		}

		mAnalyticsManager.doTrack(AnalysisType.MELDENIA_PlaceOrder);
		PassportLog.debug("UzoneService", "billType:" + billType);
		switch ($SWITCH_TABLE$com$meldenia$android$sdk$internal$BillType()[billType.ordinal()]) {
			case 1:
				billGoogleIAB(serverId, gameRoleId, productId, extraData);
				break;

			case 3:
				billBillCenter(serverId, gameRoleId, productId, extraData);
				break;
			default:
				break;
		}
	}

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
			String pictureString = params.getString("picture").toLowerCase();
			// Relative picture paths are resolved against the CDN path.
			if (pictureString.contains("http")) {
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

	Dialog mAuthNoticeDialog;
	Dialog mAuthRetryDialog;
	Dialog mNoticeDialog;
	Dialog mAgeConfirmDialog;

	void dismissMainDialog() {
		if (mMagicDialog != null && mMagicDialog.isShowing()) {
			mMagicDialog.dismiss();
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

	IabHelper mHelper;

	boolean mIabHelperIsEnabled;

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

}
