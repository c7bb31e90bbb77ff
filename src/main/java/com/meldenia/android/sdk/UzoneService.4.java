package com.meldenia.android.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.facebook.Session;
import com.google.android.gms.common.api.GoogleApiClient;
import com.meldenia.android.sdk.android.AndroidHelper;
import com.meldenia.android.sdk.android.StringUtils;
import com.meldenia.android.sdk.iabutil.IabHelper;
import com.meldenia.android.sdk.iabutil.IabResult;
import com.meldenia.android.sdk.iabutil.Inventory;
import com.meldenia.android.sdk.internal.AuthType;
import com.meldenia.android.sdk.internal.Config;
import com.meldenia.android.sdk.internal.RequestType;
import com.meldenia.android.sdk.model.Auth;
import com.meldenia.android.sdk.model.User;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the SDK's UI state and dialogs. Each popup inflates a fresh view and reuses its Dialog
 * field where one exists, so calls must run on the UI thread with mCurrActivity still valid.
 */
public class UzoneService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	static UzonePreferences mConfig;
	Context mCurrContext;
	Activity mCurrActivity;

	// ------IabHelper----------
	boolean mIabHelperIsEnabled;
	IabHelper mHelper;

	// ------ConnectionView for Passport----------
	Context mAppContext;
	ImageView uzoneLogo;
	View loginEntryView;
	Typeface mTypeFace;

	// ------Dialog Attributes----------
	// 广告
	Dialog mNoticeDialog;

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

				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				String time_zoneStr = announcement.getString("time_zone").trim();
				// A blank time_zone falls back to a fixed zone, so start_date, end_date and the
				// displayed server time are all read in that zone.
				if (StringUtils.isEmpty(time_zoneStr)) {
					time_zoneStr = "America/Los_Angeles";
				}
				// An id that TimeZone does not recognise resolves to GMT rather than failing.
				TimeZone tz = TimeZone.getTimeZone(time_zoneStr);
				format.setTimeZone(tz);

				long start_date = format.parse(announcement.getString("start_date"))
						.getTime();
				// 加上一天 24*60*60*1000;
				long end_date = format.parse(announcement.getString("end_date"))
						.getTime() + 24 * 60 * 60 * 1000;

				Calendar calendar = Calendar.getInstance(tz);
				// This is the current instant in epoch milliseconds, so it compares directly with
				// the parsed start and end values whatever zone the Calendar carries.
				long now_date = calendar.getTimeInMillis();
				SimpleDateFormat sDateFormat = new SimpleDateFormat();
				sDateFormat.setTimeZone(tz);

				// Only the last matching entry's zone formats this text, and the text is shown in
				// the dialog header.
				now_date_string = sDateFormat.format(Calendar.getInstance(tz).getTime());
				PassportLog.debug("UzoneService", "time_zone:" + time_zoneStr
						+ ",start_date:" + start_date + ",end_date:"
						+ end_date + ",now_date:" + now_date);

				// Only the first entry whose game_id matches this app decides the outcome: inside
				// the window it breaks out and shows the dialog, otherwise the method returns with
				// no popup. Later matching entries are never checked.
				if (isActive && now_date >= start_date && now_date <= end_date) {
					break;
				}
				// 不处理弹出广告
				return;
			}
			// Reached when the array is empty or no entry matches this app id; in that case no
			// dialog is built.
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
		servleTimeTxt.setText("Server Time:\r\n"+now_date_string);
		
		final ProgressBar progressBar = new ProgressBar(mCurrContext);
		progressBar.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(params);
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
			// The close icon has an empty handler, so only the OK button or Back can close this
			// dialog.
			public void onClick(View v) {
			}
		});
		// ok
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissNoticeDialog();
			}
		});

		// The notice Dialog is created once and reused. Every call replaces its content view and
		// key listener.
		if (mNoticeDialog == null) {
			mNoticeDialog = new Dialog(mCurrActivity,
					R.style.com_meldenia_dialog4);
		}
		// Returning true consumes every key while the dialog is shown. Back on key-down closes it
		// through dismissNoticeDialog.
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
				// Entries without game_id are skipped here, because getString would otherwise
				// throw and abort the whole check.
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
				String VER_UNKNOWN = AndroidHelper.getVersionName(mAppContext);
				PassportLog.debug("UzoneService", "verName=" + VER_UNKNOWN);
				PassportLog.debug("UzoneService", "active:" + active
						+ ",valids:" + valids);

				// As with announcements, only the first entry for this app id counts: an inactive
				// entry, or a matching version, ends the method with no dialog.
				if ("1".equals(active)) {
					// This is a substring test on the JSON text of the valid array. For example, a
					// current version name of "1.1" also matches an entry "1.10". A match means no
					// prompt is shown.
					if (valids.contains(VER_UNKNOWN)) {
						// 返回
						return;
					}
					break;
				}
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
				+ (String) mCurrContext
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
		final String version1 = version_url;
		// The dialog is not dismissed on click, so it stays on top after the store opens.
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(version1));
				mCurrContext.startActivity(intent);
			}
		});

		// A new Dialog is built on each call rather than kept in a field, so nothing else in this
		// class can dismiss it.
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

	// ------ConnectionView for AuthNotice----------
	Dialog mAuthNoticeDialog;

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

	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	void PopupAuthRetry1Dialog() {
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
				+ (String) mCurrContext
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

		// The Google Games retry prompt shares mAuthRetryDialog with PopupAuthRetryDialog.
		// Whichever runs last owns its content and listeners, and one dismissAuthRetryDialog
		// closes either.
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
						// Returning false passes keys on to the default Dialog handling after Back
						// has dismissed the dialog.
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

	// ------ConnectionView for Retry----------
	Auth mPendingAuth;
	Dialog mAuthRetryDialog;

	/**
	 * Shows the passport retry prompt. Try Again re-runs doAuth with mPendingAuth, so that field
	 * must hold the failed request before this is called.
	 */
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
				+ (String) mCurrContext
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
						// Back dismisses the dialog but does not retry. Returning false lets other
						// keys reach default handling.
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

	// ------ConnectionView for AgeConfirm----------
	Dialog mAgeConfirmDialog;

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
		// OK is only enabled once an age is picked, so confirming implies USER_AGE was put at
		// least once.
		final Button ok = (Button) content.findViewById(R.id.com_meldenia_ok);
		setTypeface(ok, mTypeFace); // TypeFace

		// 1、添加按钮响应事件：
		age1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// The value is only staged here. mConfig.commit() in the OK handler persists
					// it, so a selection that is never confirmed is not committed by this dialog.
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
				// The auth button is re-enabled only after the age is confirmed.
				enablleAuthButton();
			}
		});

		// 2、创建对话框：
		if (mAgeConfirmDialog == null) {
			mAgeConfirmDialog = new Dialog(mCurrActivity,
					R.style.com_meldenia_dialog4);// dialogStyle
		}
		// Back and all other keys are swallowed, so an age must be chosen and confirmed before the
		// dialog goes away.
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

	void Passport(Auth auth) {
		// The auth button is disabled first so the same request is not started twice while doAuth
		// runs.
		disableAuthButton();// disable 按钮点击事件
		doAuth(auth.setAuthType(AuthType.Passport));
	}

	String[] user_friends = { "user_friends" };
	RequestType pendingAction;
	Bundle pendingBundle;
	@SuppressLint("HandlerLeak")
	Handler uiHandler;

	void QueryFacebookAllFriends() {
		PassportLog.debug("UzoneService", "QueryFacebookAllFriends:");
		Session session = ObtainFacebookActiveSession();
		PassportLog.debug(
				"UzoneService",
				"session.isOpened:" + session.isOpened()
						+ ", hasQueryAppFriendsPermission:"
						+ hasQueryAppFriendsPermission(session));
		// With an open session the request needs user_friends permission; if it is missing the
		// permission is requested instead. A closed session is opened for read with that
		// permission.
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

	/**
	 * Game requests need only an open session, not the user_friends permission.
	 */
	void QueryFacebookGameRequests() {
		PassportLog.debug("UzoneService", "QueryFacebookGameRequests:");
		Session session = ObtainFacebookActiveSession();
		if (session.isOpened()) {
			NewQueryGameRequests();
		} else {
			OpenFacebookSessionForRead();
		}
	}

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
								// Both outcomes are posted to uiHandler with the same what value,
								// 185. Failure carries code 2 and success carries code 0, each
								// with the helper's message.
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
			// When IAB is not yet enabled, the helper is set up instead. This call does not run
			// the inventory query itself.
			setupGoogleIAB(1884, false);
		}
	}

	void RemoveWindowView() {
		WindowManager mWindowManager = (WindowManager) mAppContext
				.getSystemService(Context.WINDOW_SERVICE);
		// Each removal is guarded on its own, so a view that was never added, or was already
		// removed, does not stop the other removal.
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

	void ResetPendingAction() {
		PassportLog.debug("UzoneService", "ResetPendingAction" + ">pendingBundle:"
				+ pendingBundle);
		// Only the action is reset. pendingBundle keeps its last value, which is logged just
		// above.
		pendingAction = RequestType.NONE;
	}
}
