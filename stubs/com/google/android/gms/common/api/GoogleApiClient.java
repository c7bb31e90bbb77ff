/*
 * Stand-in for Google Play services' client. connect() answers on the main thread from the
 * device account in standin.PlayServices: signed in, the client connects; signed out, it fails
 * with a ConnectionResult whose resolution is the account picker.
 */
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

import standin.PlayServices;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		final GoogleApiClient mClient;

		public Builder(Context context) {
			mClient = new GoogleApiClient(context);
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mClient.mCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mClient.mFailedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api api) {
			mClient.mApis.add(api);
			return this;
		}

		public Builder addScope(Scope scope) {
			// The scope is dropped, while Play services' Builder records it and requests it on
			// connect.
			return this;
		}

		/**
		 * Builds even when no API was added, where Play services' build() throws an
		 * IllegalArgumentException.
		 */
		public GoogleApiClient build() {
			return mClient;
		}
	}

	final Context mContext;
	final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
	final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();
	final List<Api> mApis = new ArrayList<Api>();
	boolean mConnected;

	GoogleApiClient(Context context) {
		mContext = context;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (PlayServices.account() != null) {
					mConnected = true;
					for (ConnectionCallbacks callbacks : mCallbacks) {
						callbacks.onConnected(null);
					}
				} else {
					Intent picker = new Intent(PlayServices.ACTION_CHOOSE_ACCOUNT);
					ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
							PendingIntent.getActivity(mContext, 0, picker, PendingIntent.FLAG_IMMUTABLE));
					for (OnConnectionFailedListener listener : mFailedListeners) {
						listener.onConnectionFailed(result);
					}
				}
			}
		});
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected && PlayServices.account() != null;
	}
}
