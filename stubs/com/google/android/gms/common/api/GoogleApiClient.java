// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api): a sign-in client
// whose connect() signs in, on the main thread, with the single test account of this device.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	/** The only Google account on the stand-in device. */
	public static final String TEST_ACCOUNT = "player.one@example.com";
	/** Only test code sets this: the next connect of any client fails with it, once. */
	public static com.google.android.gms.common.ConnectionResult failNextConnect;

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
		private final List<String> apis = new ArrayList<String>();
		private final List<String> scopes = new ArrayList<String>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			this(context);
			addConnectionCallbacks(callbacks);
			addOnConnectionFailedListener(failedListener);
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api api) {
			apis.add(api.toString());
			return this;
		}

		public Builder addApi(Api api, Api.Options options) {
			return addApi(api);
		}

		public Builder addScope(String scope) {
			scopes.add(scope);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<ConnectionCallbacks> callbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private final String description;
	private boolean connected;
	private boolean connecting;
	/** Bumped by disconnect, so a connection still under way is dropped. */
	private int attempt;
	/** The account chosen for this client; cleared by clearDefaultAccountAndReconnect. */
	private String accountName;

	private GoogleApiClient(Builder builder) {
		callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
		failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
		description = builder.apis + " " + builder.scopes;
	}

	public void connect() {
		if (connected || connecting)
			return;
		connecting = true;
		final int current = ++attempt;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (current != attempt)
					return;
				connecting = false;
				com.google.android.gms.common.ConnectionResult failure = failNextConnect;
				if (failure != null) {
					failNextConnect = null;
					for (OnConnectionFailedListener listener : failedListeners)
						listener.onConnectionFailed(failure);
					return;
				}
				connected = true;
				if (accountName == null)
					accountName = TEST_ACCOUNT;
				Log.i("GoogleApiClient", "connected " + accountName + " " + description);
				for (ConnectionCallbacks callback : callbacks)
					callback.onConnected(null);
			}
		});
	}

	public void disconnect() {
		attempt++;
		connecting = false;
		connected = false;
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	/** Runs on the main thread after the current call, and is dropped if the client disconnects first. */
	public void clearDefaultAccountAndReconnect() {
		final int current = attempt;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (current != attempt)
					return;
				accountName = null;
				reconnect();
			}
		});
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	/** The signed-in account, or null while not connected. */
	public String getAccountName() {
		return connected ? accountName : null;
	}
}
