package com.meldenia.android.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.meldenia.android.sdk.android.AndroidHelper;
import com.meldenia.android.sdk.android.StringUtils;
import com.meldenia.android.sdk.iabutil.BaseGameUtils;
import com.meldenia.android.sdk.iabutil.IabHelper;
import com.meldenia.android.sdk.iabutil.IabResult;
import com.meldenia.android.sdk.iabutil.Purchase;
import com.meldenia.android.sdk.internal.AuthType;
import com.meldenia.android.sdk.internal.Config;
import com.meldenia.android.sdk.internal.RequestType;
import com.meldenia.android.sdk.model.Auth;
import com.meldenia.android.sdk.model.Balance;
import com.meldenia.android.sdk.model.Billing;
import com.meldenia.android.sdk.model.Deposit;
import com.meldenia.android.sdk.model.User;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;

public class UzoneService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    static UzonePreferences mConfig;

    String IABSetupResult = "Sorry, temporarily unavailable.";
    Callback callback;
    UiLifecycleHelper uiHelper;
    Auth mPendingAuth;
    Billing mPendingBill;
    RequestType pendingAction;
    FacebookDialog.Callback dialogCallback;
    IabHelper mHelper;
    boolean mIabHelperIsEnabled;

    long mLastRequest;
    long mLastRequestBill;

    CountDownTimer timer;
    GoogleApiClient mGoogleApiClient_Games;
    GoogleApiClient mGoogleApiClient_Plus;
    boolean mIsResolving = false;
    boolean mShouldResolve = false;
    EditText mAccount;
    EditText mPassword;
    EditText mConfirmpwd;
    EditText mCode;
    Button mSendCode;
    Button mChagePwd;
    Button mBack;
    ImageView uzoneLogo;
    View loginEntryView;


    public void setTypeface(Typeface newface) {
        mTypeFace = newface;
    }

    Typeface mTypeFace;

    public abstract class Callback {

        public void onRequestFinished(Result msg, RequestType type, String requestId) {

        }

        public void onInitFinished(Result msg, Object object) {

        }

        public void onDebugFinished(Result msg, Object object) {

        }

        public void onAuthFinished(Result msg, User user) {

        }

        public void onRevokeFinished(Result msg, Object object) {

        }

        public void onDeauthFinished(Result msg, Object object) {

        }

        public void onBalanceFinished(Result msg, Balance balance) {

        }

        public void onBillingFinished(Result msg, Billing billing) {

        }

        public void onAnythingFinished(Result msg, String message) {

        }

        public void onQueryingFinished(Result msg, List<Billing> billings) {

        }

        public void onDepositFinished(Result msg, Deposit deposit) {

        }

        public void onShareFinished(Result msg, String message) {

        }
    }

    Activity mCurrActivity;
    Context mCurrContext;
    Context mAppContext;

    ConnectionResult mConnectionResult;
    /**
     * Facebook is set up again first, then IAB with a new helper.
     */
    void reInit() throws Exception {

        PassportLog.debug("UzoneService", "reinit()");
        initFacebook();
        initGoogleIAB(true);

    }


    @SuppressLint("HandlerLeak")
    Handler uiHandler;

    void removePendingAuth() {
        mPendingAuth = null;
    }

    void removePendingBill() {
        mPendingBill = null;
    }


    void resetAllowRequest() {
        mLastRequest = 0;
    }

    void resetAllowBilling() {
        mLastRequestBill = 0;
    }

    /**
     * Returns null when the stored account cannot be parsed.
     */
    User loadAccount() {
        try {
            User user = User.parseUser(mConfig.optString(Config.DEFAULT_ACCOUNT));
            return user;
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Takes a JSON object string and merges its keys into the stored account JSON; new values
     * replace old ones under the same key, and keys not given are kept. A string that is not JSON
     * is logged and nothing is saved.
     */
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
            // The current user is rebuilt from what was just stored, not from the argument, so it
            // shows the merged result.
            updateCurrentUser(loadAccount());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    Dialog mMagicDialog;
    Dialog mChagePwdDialog;
    void onSessionStateChange(Session session, SessionState state, Exception exception) {

        // OPENING is a step along the way, so pending actions wait for a later state.
        if (state == SessionState.OPENING) {
            return;
        }
        PassportLog.debug("UzoneService", "onSessionStateChange : " + session);
        // Cancellation or authorization errors are treated as refused permission only while an
        // action is pending; every other change runs the pending action.
        if (pendingAction != RequestType.NONE &&
                (exception instanceof FacebookOperationCanceledException ||
                        exception instanceof FacebookAuthorizationException)) {
            handlePermissionNotGranted();
        } else {
            handlePendingAction();
        }
    }

    void newStatusUpdateRequest(Session session, String message, final View actionView) {
        // A session that is still opening is left alone, and actionView is not re-enabled in that
        // case.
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
                        // Message 183 carries the share result: code 0 on success, 2 on error or
                        // when no session is open.
                        uiHandler.sendMessage(uiHandler.obtainMessage(183, new Result(0, "Success!", null, "")));
                    } else {
                        PassportLog.debug("UzoneService", "" + response.getError());
                        uiHandler.sendMessage(uiHandler.obtainMessage(183, new Result(2, "response.getError():" + response.getError(), null, "")));
                    }
                    // The view that started the post is re-enabled on every outcome except a
                    // session still opening.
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
            if (mMagicDialog != null) {
                mMagicDialog.isShowing();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mMagicDialog != null) {
                mMagicDialog.isShowing();
            }
        }


    }

    public void onResume() {
        uiHelper.onResume();
    }

    public void onPause() {
        uiHelper.onPause();
    }

    public void onDestroy() {
        PassportLog.debug("UzoneService", "Destroying helper.");

        // Order matters: views and dialogs go first, then pending auth and bill state and the
        // current user are cleared, then Games signs out; helper dispose and log close come last,
        // and a failure in either is ignored.
        UzoneService.this.RemoveWindowView();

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

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PassportLog.debug("UzoneService", "onActivityResult"+":"+requestCode+","+resultCode+","+data);
        // The active Facebook session and the UiLifecycleHelper both see the result before the
        // request-code switch, so Facebook login and share dialogs finish whatever requestCode was
        // used.
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(activity, requestCode, resultCode, data);
        }
        uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);

        // Request codes handled here: 188 is the IAB purchase flow, 9000 the Google+ connection
        // resolution, 5001 the achievements and leaderboards screens, 9001 the Games sign-in, 191
        // a dialog flow reported as success on RESULT_OK.
        switch (requestCode) {
            case 188:
                if (mHelper != null && !mHelper.handleActivityResult(requestCode,resultCode, data)) {
                    PassportLog.debug("UzoneService", "onActivityResult mHelper not handled.");
                } else {
                    PassportLog.debug("UzoneService", "onActivityResult handled by IABUtil.");

                }
                break;

            case 9000:
                if (resultCode == Activity.RESULT_OK) {
                    PassportLog.debug("UzoneService", "mConnectionResult4:" + mConnectionResult);
                    // This check can never be true inside the RESULT_OK branch, so mShouldResolve
                    // is not changed here.
                    if (resultCode != Activity.RESULT_OK) {
                        mShouldResolve = false;
                    }

                    mIsResolving = false;
                    // Once the user has resolved the problem, the connection is tried again;
                    // onConnectionFailed may start another resolution if it fails.
                    mGoogleApiClient_Plus.connect();
                } else {
                    PassportLog.debug("UzoneService", "mConnectionResult5:" + mConnectionResult);
                    uiHandler.sendMessage(uiHandler.obtainMessage(182, new Result(1, "Google+ Auth Canceled!", null, "")));
                }
                break;
            case 5001:
                // Result code 10001 from the Games screens drops the Games client and turns Games
                // off in the saved config.
                if (resultCode == 10001) {
                    mGoogleApiClient_Games = null;
                    mConfig.setGooglePlayGameEnabled(false);
                }
                break;
            case 9001:
                if (resultCode != Activity.RESULT_OK) {
                    mConfig.setGooglePlayGameEnabled(false);
                } else {
                    mGoogleApiClient_Games.connect();
                }
                break;
            case 191:
                if (resultCode == Activity.RESULT_OK) {
                    uiHandler.sendMessage(uiHandler.obtainMessage(183, new Result(0, "Success!", null, "")));
                }
                dismissMainDialog();
                break;
        }

    }

    public void onShowAchievementsRequested() {
        if (isSignedIn()) {
            // Both screens use request code 5001, so a 10001 result from either turns Games off.
            mCurrActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient_Games), 5001);
        } else {
            BaseGameUtils.makeSimpleDialog(mCurrActivity, "Please sign in to view achievements.").show();
        }
    }

    public void onShowLeaderboardsRequested() {
        if (isSignedIn()) {
            mCurrActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient_Games), 5001);
        } else {
            BaseGameUtils.makeSimpleDialog(mCurrActivity, "Please sign in to view leaderboards.").show();
        }
    }

    void onSignInButtonClicked() {
        mGoogleApiClient_Games.connect();
    }

    /**
     * Each step ignores its own exceptions, so signing out never throws even when the Games client
     * is null or not connected.
     */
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


    public void setUserId(final String userId) {

        // An empty user id is only logged; the stored CP id stays as it was.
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

    /**
     * Must be called before any UI or billing method, since those use mCurrActivity and the
     * contexts set here.
     */
    public void setCallback(Activity activity, Callback cb) {
        callback = cb;
        mCurrActivity = activity;
        mCurrContext = mCurrActivity;
        mAppContext = mCurrActivity.getApplicationContext();
    }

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

    void setTypeface(View v, Typeface typeface) {
        if (v == null || typeface == null) {
            return;
        }
        // The checks are not exclusive; a Button or EditText also passes the TextView check, so
        // the face is set more than once.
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

    void launchPurchaseFlow(final Purchase purchase) {
        try {
            // Clears any pending async flag on the helper first, so a purchase can start even if
            // an earlier IAB operation never reported back.
            mHelper.flagEndAsync();
            mHelper.launchPurchaseFlow(mCurrActivity, purchase.getSku(),
                    "inapp", 188,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        public void onIabPurchaseFinished(IabResult result,
                                                          Purchase ownedPurchase) {

                            PassportLog.debug("UzoneService", "onIabPurchaseFinished(),result:"
                                    + result + ",ownedPurchase:" + ownedPurchase);

                            try {
                                if (result.isFailure()) {
                                    // A response of -1005 is reported as result code 1, the same
                                    // code used for a cancelled Google+ sign-in; every other
                                    // failure becomes code 2.
                                    if (result.getResponse() == -1005) {
                                        uiHandler.sendMessage(uiHandler.obtainMessage(185, new Result(1, result.getMessage(), null, "")));
                                    } else {
                                        uiHandler.sendMessage(uiHandler.obtainMessage(185, new Result(2, result.getMessage(), null, "")));
                                    }
                                } else {
                                    // A successful purchase is consumed right away, which lets the
                                    // same SKU be bought again.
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

    void setupGoogleIAB(final int messageId, boolean init, final Object... params) {


        // Passing init=true always builds a new IabHelper, even when one exists; otherwise an
        // existing helper is reused.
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
                                // On failure the setup message is kept so later billing attempts
                                // can report why IAB is unavailable; mIabHelperIsEnabled stays as
                                // it was.
                                IABSetupResult = result.getMessage();
                                return;
                            }
                            PassportLog.debug("UzoneService", result.toString());
                            mIabHelperIsEnabled = true;
                            // The message id names the operation to run once setup succeeds: 188
                            // bills with four params, 1881 consumes the Purchase in params[0],
                            // 1882 consumes all owned purchases, 1884 queries them. Any other id
                            // only marks billing as enabled.
                            switch (messageId) {
                                case 188:
                                    // params are turned into strings with + "", so a null param
                                    // becomes the text "null" rather than throwing.
                                    billGoogleIAB(params[0] + "", params[1] + "", params[2] + "", params[3] + "");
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

    void showChagePwd() {
        // Any dialog already showing is closed first, so only one change-password dialog is on
        // screen at a time.
        if (mChagePwdDialog != null && mChagePwdDialog.isShowing()) {
            mChagePwdDialog.dismiss();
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
                // Going back reopens the auth center before this dialog closes.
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
                // Clearing the request time before the change lets doChangePwd run without waiting
                // out any request throttle.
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
                // A new password must be 6 to 18 characters long and match the confirmation; it is
                // checked only after the account and code fields are filled.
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
                // The button stays unclickable until the countdown ends, which stops repeat code
                // requests during that time.
                mSendCode.setClickable(false);
                doSendCode(mAccount.getText().toString());
                // Keep the send button disabled for 60 seconds, showing the remaining time.
                timer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Shows whole seconds left; 45,300 ms becomes "(45s)".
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
        // Touching outside does not close the dialog; it closes only through Back, the change
        // button or dismiss.
        mChagePwdDialog.setCanceledOnTouchOutside(false);
        // -1, -1 is MATCH_PARENT in both directions and flag 1024 is FLAG_FULLSCREEN, so the
        // dialog fills the screen with no status bar.
        mChagePwdDialog.getWindow().setLayout(-1, -1);
        mChagePwdDialog.getWindow().setFlags(1024, 1024);
        mChagePwdDialog.show();
    }

    public void setAuthUIVisibility(int value) {
        if (uzoneLogo != null) {
            uzoneLogo.setVisibility(value);
        }
        if (loginEntryView != null) {
            loginEntryView.setVisibility(value);
        }
    }

    /**
     * Back only hides the logo and login entry; nothing is dismissed or reset.
     */
    public void onBackPressed() {
        setAuthUIVisibility(View.INVISIBLE);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        PassportLog.debug("UzoneService", "mConnectionResultX:onConnected:" + connectionHint);
        AndroidHelper.dismissProgressDialog();

        // Auth buttons are re-enabled only when the connection hint is null.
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

        if (result.hasResolution()) {

            try {

                // The resolution screen returns through onActivityResult with request code 9000.
                result.startResolutionForResult(mCurrActivity, 9000);
                mIsResolving = true;

            } catch (IntentSender.SendIntentException e) {

                Log.e("UzoneService", "Could not resolve ConnectionResult.", e);
                // If the resolution intent cannot be sent, the connection is retried at once
                // instead of waiting for a result.
                mIsResolving = false;
                mGoogleApiClient_Plus.connect();

            }
        }

    }


    public void set(JSONObject config) {

    }

    public void set(Bundle b) {

    }

}
