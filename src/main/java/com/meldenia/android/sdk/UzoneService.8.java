package com.meldenia.android.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.meldenia.android.sdk.android.AndroidHelper;
import com.meldenia.android.sdk.android.JsonUtils;
import com.meldenia.android.sdk.android.StringUtils;
import com.meldenia.android.sdk.internal.AuthType;
import com.meldenia.android.sdk.internal.Config;
import com.meldenia.android.sdk.internal.RequestType;
import com.meldenia.android.sdk.model.Auth;
import com.meldenia.android.sdk.model.Balance;
import com.meldenia.android.sdk.model.Billing;
import com.meldenia.android.sdk.model.Deposit;
import com.meldenia.android.sdk.model.User;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class UzoneService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/** lookup table for switching on {@link Config}, filled lazily */
	private static int[] $SWITCH_TABLE$com$meldenia$android$sdk$internal$Config;
	static UzonePreferences mConfig;
	Context mCurrContext, mAppContext;
	Activity mCurrActivity;
	/**
	 * use to display information
	 */
	@SuppressLint("HandlerLeak")
	Handler uiHandler;

	Auth mPendingAuth;
	Dialog mMagicDialog, mSignDialog, mRegDialog;
	EditText mAccount, mPassword, mConfirmpwd;
	Button mLogin, mBack, mContiue, mfpwd, mAge12, mAge13, mLinkToFacebook, mLinkToGoogle;
	ImageView mclose;
	TextView mAccountStatus;

	// Google Plus.
	GoogleApiClient mGoogleApiClient_Plus;
	ConnectionResult mConnectionResult;
	Person mGooglePerson_Plus;

	// Facebook
	GraphUser mFacebookGraphUser;

	/**
	 * Listener for SDK results; override the callbacks that are needed.
	 */
	public abstract class Callback {
		public void onDebugFinished(Result result, Object object) {
		}

		public void onInitFinished(Result result, Object object) {
		}

		public void onDeauthFinished(Result result, Object object) {
		}

		public void onRevokeFinished(Result result, Object object) {
		}

		public void onRequestFinished(Result result, RequestType type, String msg) {
		}

		/**
		 * @param result
		 *            result
		 * @param user
		 *            current loggedin user
		 */
		public void onAuthFinished(Result result, User user) {
		}

		public void onBillingFinished(Result result, Billing bill) {
		}

		public void onQueryingFinished(Result result, List<Billing> billings) {
		}

		public void onBalanceFinished(Result result, Balance balance) {
		}

		public void onDepositFinished(Result result, Deposit dp) {
		}

		public void onAnythingFinished(Result server, String text) {
		}

		public void onShareFinished(Result result, String text) {
		}

	}

	public static enum PendingDisplay {
		NONE, GOOGLE_ACHIEVEMENTS, GOOGLE_LEADERBOARDS,
	}

	/**
	 * Switch to the password login interface
	 */
	void showPwdLogin() {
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
		if (connected) {
			mGooglePerson_Plus = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient_Plus);
			PassportLog.debug("UzoneService", "UpdateButtons onCompleted person:" + mGooglePerson_Plus);

			if (mPendingAuth != null) {
				if (!mPendingAuth.isLinkAction())
					doAuth(mPendingAuth.setAuthType(AuthType.Google));
				else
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

	void updateCurrentUser(User udata) {
		if (udata != null) {
			User.current.setCreateTime(udata.getCreateTime());
			User.current.setId(udata.getId());
			User.current.setPpid(udata.getPpid());
			User.current.setLoginType(udata.getLoginType());
			User.current.setThirdId(udata.getThirdId());
		}
	}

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
		PassportLog.debug("UzoneService", "local config updating...");
		for (Config c : Config.values()) {
			Object object = newConfig.opt(c.name());
			if (object != null && !StringUtils.isEmpty(object.toString())) {
				// one key is stored as plain text, one is pinned to "1.0.0",
				// the rest are stored as JSON arrays when they parse as one
				int caseIndex = $SWITCH_TABLE$com$meldenia$android$sdk$internal$Config()[c.ordinal()];
				if (caseIndex == 3) {
					mConfig.put(c, object.toString());
				} else if (caseIndex == 26) {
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

	String validateUDID(android.content.Context context) {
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

	public void webBillIAB(String serverId, String roleId, String mItem, String extData, String limititem) {
		PassportLog.debug("UzoneService", "webBillIAB");
		mMagicDialog = new Dialog(this.mCurrActivity, R.style.com_meldenia_dialog4);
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

		mMagicDialog.setContentView(inflater);
		mMagicDialog.setCanceledOnTouchOutside(false);
		mMagicDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mMagicDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mMagicDialog.show();
	}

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
