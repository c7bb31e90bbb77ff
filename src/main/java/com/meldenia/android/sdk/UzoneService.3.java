package com.meldenia.android.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.meldenia.android.sdk.android.AndroidHelper;
import com.meldenia.android.sdk.internal.AuthType;
import com.meldenia.android.sdk.internal.RequestType;
import com.meldenia.android.sdk.model.Auth;
import com.meldenia.android.sdk.model.Balance;
import com.meldenia.android.sdk.model.Billing;
import com.meldenia.android.sdk.model.Deposit;
import com.meldenia.android.sdk.model.User;
import java.util.Iterator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class UzoneService implements 
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener
{
	private static int[] $SWITCH_TABLE$com$meldenia$android$sdk$internal$RequestType;
	static UzonePreferences mConfig;
	TextView mAccountStatus;
	ConnectionResult mConnectionResult;
	GraphUser mFacebookGraphUser;
	GoogleApiClient mGoogleApiClient_Plus;
	Button mLinkToFacebook;
	Button mLinkToGoogle;
	Dialog mMagicDialog;
	Auth mPendingAuth;
	UiLifecycleHelper uiHelper;
	RequestType pendingAction;
	Bundle pendingBundle;
	Session.StatusCallback facebookCallback;
	@SuppressLint("HandlerLeak")
	Handler uiHandler;
	boolean mShouldResolve;
	Activity mCurrActivity;
	Context mCurrContext;
	Context mAppContext;
	Typeface mTypeFace;

	public abstract class Callback {
		public void onAnythingFinished(Result result, String message) {}

		public void onAuthFinished(Result result, User user) {}

		public void onBalanceFinished(Result result, Balance balance) {}

		public void onBillingFinished(Result result, Billing billing) {}

		public void onDeauthFinished(Result result, Object data) {}

		public void onDebugFinished(Result result, Object data) {}

		public void onDepositFinished(Result result, Deposit deposit) {}

		public void onInitFinished(Result result, Object data) {}

		public void onQueryingFinished(Result result, List<Billing> list) {}

		public void onRequestFinished(Result result, RequestType type, String data) {}

		public void onRevokeFinished(Result result, Object data) {}

		public void onShareFinished(Result result, String data) {}
	}

	/**
	 * Starts a Facebook sign-in, or a link when mPendingAuth is a link action. The auth button is
	 * disabled and a progress dialog is shown until the me request completes.
	 */
	void FacebookAuth()
	{
		// pendingAction records what to resume after the session callback fires, whether the
		// session is already open or needs opening.
		pendingAction = RequestType.FACEBOOK_AUTH;
		
		disableAuthButton();

		AndroidHelper.showProgressDialog(mCurrContext, mCurrContext.getString(R.string.com_meldenia_signing_in));

		// An already-open session goes straight to the me request. Otherwise it is opened for
		// read, and the callback continues the flow.
		Session session = ObtainFacebookActiveSession();
		if (session.isOpened()) {
			NewMeRequest();
		} else {
			OpenFacebookSessionForRead();
		}
	}
	
	void GoogleAuth()
	{
		// Without usable Play Services the connect attempt would fail, so dialog 1 is shown
		// instead and the auth button stays enabled.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mCurrContext) != ConnectionResult.SUCCESS) {
			showDialog(1);
		} else {
			disableAuthButton();

			PassportLog.debug("UzoneService", "mConnectionResult1:" + mConnectionResult);
			
			AndroidHelper.showProgressDialog(mCurrContext, mCurrContext.getString(R.string.com_meldenia_signing_in));
			
			// mShouldResolve lets a connection failure during this attempt be resolved
			// interactively.
			mShouldResolve = true;
			mGoogleApiClient_Plus.connect();
		}
	}
	
	void GuestAuth(final Auth auth)
	{
		disableAuthButton();
		// The Auth object is mutated to the Guest type before it is sent.
		doAuth(auth.setAuthType(AuthType.Guest));
	}
	
	void FacebookShareDialog()
	{
		try {
			boolean canPresentShareDialog = FacebookDialog.canPresentShareDialog(mAppContext, 
					FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
			PassportLog.debug("UzoneService", "canPresentShareDialog:" + canPresentShareDialog);
			
			FacebookDialog.ShareDialogBuilder shareDialogBuilder;
			// Sharing works on a copy so that the builder cannot alter pendingBundle; the original
			// is cleared only after the dialog has been presented.
			Bundle bundle = new Bundle(pendingBundle);
			shareDialogBuilder = createShareDialogBuilderForLink(bundle);
			FacebookDialog shareDialog = shareDialogBuilder.build();
			if (shareDialog != null) {
				uiHelper.trackPendingDialogCall(shareDialog.present());
			}

			// The pending action is cleared only on the success path, so a retry after an
			// exception still knows what was requested.
			ResetPendingAction();
			pendingBundle.clear();
		} catch (Exception e) {
			// Any failure while building or presenting the native share dialog falls back to a
			// timeline post, so pendingBundle has not been cleared at this point and still holds
			// the share parameters.
			ShareToFacebookTimeline();
		}
	}

	void DeleteFacebookGameRequests() {
		PassportLog.debug("UzoneService", "DeleteFacebookGameRequests:");

		// An open session lets the deletion run now. Otherwise the session is opened, and
		// pendingAction is expected to drive the retry through the callback.
		if (ObtainFacebookActiveSession().isOpened()) {
			NewDeleteGameRequests();
		} else {
			OpenFacebookSessionForRead();
		}
	}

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
				
				// The graph user is cached even when it is null, so a failed request clears any
				// earlier cached user.
				mFacebookGraphUser = user;
				if (mFacebookGraphUser == null) {
					// A null user means the request failed. Result code 2 is used for errors, 1
					// for cancels and 0 for success throughout this class.
					uiHandler.sendMessage(uiHandler.obtainMessage(182, new Result(
							2, "response.getError:" + response.getError(), AuthType.Facebook, "")));
				} else {
					// Without a pending Auth the fetched user is cached and nothing else happens.
					if (mPendingAuth != null) {
						if (!mPendingAuth.isLinkAction()) {
							doAuth(mPendingAuth.setAuthType(AuthType.Facebook));
						} else {
							// Link type "3" is the value passed when binding a Facebook id to the
							// current ppid.
							bindingAccount(User.current.getPpid(), "3",
									mFacebookGraphUser.getId());
						}
					}
				}
			}
		}).executeAsync();
	}
	
	/**
	 * Queries the invitable_friends edge and posts the raw JSON to message 195. Unparseable or
	 * null responses produce an error result with null data.
	 */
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

							// Message 195 carries an Object array of the request type and JSON
							// text, so a single handler case can serve every Facebook request
							// kind.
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
	
	/**
	 * This is the same as NewMyAllFriendsRequest but uses the /me/friends edge and no id field.
	 */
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
							// A missing "request" key in a completed dialog means the user closed
							// it without sending, so this is reported as a cancel.
							final String requestId = values.getString("request");
							if (requestId != null) {
								
								JSONObject jObject = new JSONObject();
								Iterator<String> keys = values.keySet().iterator();
								while(keys.hasNext()){
									String key = keys.next();
									try {
										// Keys whose values cannot be put into JSON are skipped
										// silently; the rest are still reported.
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
	
	@SuppressLint("DefaultLocale")
	void NewPublishFeedRequest() {
		final Session session = Session.getActiveSession();

		PassportLog.debug("UzoneService", "NewPublishFeedRequest.session:"
				+ session + " pendingBundle:" + pendingBundle);

		// a relative picture name is resolved against the CDN path
		if (pendingBundle.containsKey("picture")) {
			// The value is lowercased before the check and before prefixing, so the stored name
			// loses its original casing, and any name containing "http" anywhere is left
			// unchanged.
			String picture = pendingBundle.getString("picture").toLowerCase();
			if (!picture.contains("http")) {
				pendingBundle.putString("picture", mConfig.getAppCDNPath() + picture);
			}
		} else {
			PassportLog.debug("UzoneService", "Error when share: 'picture' parameter not found!");
		}

		PassportLog.debug("UzoneService", "NewPublishFeedRequest.pendingBundle:" + pendingBundle);

		// The share way defaults to the feed dialog. Values other than "api" or "dialog" publish
		// nothing and send no result.
		String shareWay = pendingBundle.getString("share_way", "dialog");
		if (shareWay.equalsIgnoreCase("api")) {
			// Posting through the API sends every key in pendingBundle, including share_way, as a
			// feed parameter.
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

								// Feed results use message 183 with plain JSON text as data,
								// unlike the 195 array form.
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

	void NewDeleteGameRequests() {
		PassportLog.debug("UzoneService", "NewDeleteGameRequests>pendingBundle:"
				+ pendingBundle);

		// A DELETE on "/" with pendingBundle as parameters deletes whatever request ids the bundle
		// names.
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

	Session ObtainFacebookActiveSession() {
		Session session = Session.getActiveSession();
		// A closed session cannot be reopened, so a new one is built with the configured app id
		// and registered as the active session before anyone uses it.
		if (session == null || isSessionStateClosed(session)) {
			String facebookAppId = mConfig.getFacebookAppId();
			session = new Session.Builder(mCurrContext).setApplicationId(facebookAppId).build();
			Session.setActiveSession(session);
		}

		PassportLog.debug("UzoneService", "ObtainFacebookActiveSession.session:" + session);
		return session;
	}

	/**
	 * On success the bindings are fetched again so the account dialog shows the new link state.
	 */
	void OnBindingAccountFinished(Result result) {
		if (result.isSuccess()) {
			findBindingAccount(User.current.getPpid());
		} else {
			Toast.makeText(mCurrContext, result.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	void OnClickPGRetry(RequestType type) {
		// case numbers index the RequestType switch table
		switch ($SWITCH_TABLE$com$meldenia$android$sdk$internal$RequestType()[type.ordinal()]) {
			case 2:
				FacebookAuth();
				break;
			case 4:
				RquestNewPublishFeedPermissions();
				break;
			case 5:
				RquestNewReadUserFriendsPermissions();
				break;
			case 7:
				SendFacebookGameRequests();
				break;
			case 8:
				QueryFacebookGameRequests();
				break;
			case 9:
				DeleteFacebookGameRequests();
				break;
			default:
				break;
		}
	}

	@SuppressLint("InflateParams")
	void OnFindBindingAccountFinished(Result result, Object data) {
		if (result.isSuccess()) {
			List list = (List) data;
			PassportLog.debug("UzoneService", "" + list);

			// refresh the open account dialog instead of building a new one
			if (mMagicDialog != null && mMagicDialog.isShowing()) {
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

			// Each provider's row is hidden when its login is disabled, so its link button cannot
			// be reached.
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
					doDeauth(AuthType.Facebook);
					AndroidHelper.showProgressDialog(mCurrContext, "loading...");
					// The two-second delay gives doDeauth time to take effect before a fresh
					// sign-in starts with this provider; the progress dialog covers the wait.
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							AndroidHelper.dismissProgressDialog();
							// This pending Auth marks the next Facebook sign-in as a link action,
							// so NewMeRequest binds the account to the current user instead of
							// signing in again.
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
							// This pending Auth marks the next Google connection as a link action
							// rather than a new sign-in.
							mPendingAuth = new Auth(false, true, null, null, null, null,
									AuthType.AuthCenter);
							GoogleAuth();
						}
					}, 2000L);
				}
			});

			deauthButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doDeauth();
				}
			});

			mMagicDialog = new Dialog(mCurrActivity, R.style.com_meldenia_dialog4);
			mMagicDialog.setContentView(view);
			// Outside touches are ignored, so the dialog can close only through the close image or
			// dismissMainDialog.
			mMagicDialog.setCanceledOnTouchOutside(false);
			mMagicDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mMagicDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mMagicDialog.show();
		}
	}

	/**
	 * This uses whatever session is currently active and does not create one, so an active session
	 * must already exist.
	 */
	void OpenFacebookSessionForPublish(String... permissions) {
		Session.getActiveSession().openForPublish(
				new Session.OpenRequest(mCurrActivity).setPermissions(permissions).setCallback(facebookCallback));
	}

	/**
	 * When called with no permissions, the session opens with an empty permission list, and
	 * facebookCallback resumes pendingAction.
	 */
	void OpenFacebookSessionForRead(String... permissions) {
		Session.getActiveSession().openForRead(
				new Session.OpenRequest(mCurrActivity).setPermissions(permissions).setCallback(facebookCallback));
	}

}
