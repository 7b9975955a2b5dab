package com.solvavo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Iterator;

import runtime.NetworkStateListener;

final class NetworkChangeReceiver extends BroadcastReceiver {
	private KonyMain activity;

	NetworkChangeReceiver(KonyMain activity) {
		this.activity = activity;
	}

	/**
	 * A broadcast without a "networkInfo" extra is ignored.
	 */
	public final void onReceive(Context context, Intent intent) {
		NetworkInfo newNetInfo = intent
				.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		if (newNetInfo != null) {
			ConnectivityManager connManager = (ConnectivityManager) this.activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
			// True only when the broadcast's network type matches the currently active network's
			// type.
			boolean isActiveNetwork = false;
			if (activeNetInfo != null
					&& newNetInfo.getType() == activeNetInfo.getType()) {
				isActiveNetwork = true;
			}
			NetworkInfo.State state = newNetInfo.getState();
			// Listeners hear "connected" only for the active network. A non-active network, or a
			// disconnected state, sends "disconnected". Any other state of the active network
			// notifies no one.
			// Whether the Wi-Fi connected state changed, taken once so that every listener hears it.
			boolean wifiChanged = KonyMain.wifiConnected != newNetInfo.isConnected();
			if (isActiveNetwork && state == NetworkInfo.State.CONNECTED) {
				Iterator<NetworkStateListener> it = this.activity.networkListeners.iterator();
				while (it.hasNext()) {
					NetworkStateListener listener = it.next();
					// Null entries in networkListeners are skipped rather than removed.
					if (listener == null) {
						continue;
					} else if (newNetInfo != null
							&& newNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						// Wi-Fi notifies only when its connected state changes
						if (wifiChanged) {
							listener.onConnected();
							KonyMain.wifiConnected = true;
						}
					} else {
						// Networks other than Wi-Fi notify on every matching broadcast, so
						// repeated broadcasts repeat the callback.
						listener.onConnected();
					}
				}
			} else if (!isActiveNetwork || state == NetworkInfo.State.DISCONNECTED) {
				Iterator<NetworkStateListener> it = this.activity.networkListeners.iterator();
				while (it.hasNext()) {
					NetworkStateListener listener = it.next();
					if (listener == null) {
						continue;
					} else if (newNetInfo != null
							&& newNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						// The shared KonyMain.wifiConnected flag keeps repeated Wi-Fi broadcasts
						// from firing again.
						if (wifiChanged) {
							listener.onDisconnected();
							KonyMain.wifiConnected = false;
						}
					} else {
						listener.onDisconnected();
					}
				}
			}
		}
	}
}
