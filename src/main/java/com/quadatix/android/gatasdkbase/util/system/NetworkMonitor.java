/*
 * A single instance registers one receiver for connectivity broadcasts on start. Each broadcast
 * records event 20 with the active network's type name and whether it is connected. The stored
 * context also serves as the registered flag, which keeps start and stop paired.
 */
package com.quadatix.android.gatasdkbase.util.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quadatix.android.gatasdkbase.report.EventRecorder;

/**
 * Reports the network the device is on (20) each time it changes, from start to stop.
 */
public class NetworkMonitor {

	private static NetworkMonitor instance = null;

	private Context context = null;

	/**
	 * One receiver object for the instance, so stop unregisters the same object that start
	 * registered.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			// With no active network, "none" is recorded and connected is false.
			EventRecorder.record(context, 20, 0, "network", info == null ? "none" : info.getTypeName(),
					"connected", info != null && info.isConnected());
		}
	};

	public static synchronized NetworkMonitor getInstance() {
		if (instance == null) {
			instance = new NetworkMonitor();
		}
		return instance;
	}

	public void start(Context context) {
		// A non-null context means the receiver is already registered, so a second start does
		// nothing instead of registering twice.
		if (this.context != null) {
			return;
		}
		this.context = context.getApplicationContext();
		this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void stop() {
		if (context != null) {
			// Clearing the context lets a later start register again.
			context.unregisterReceiver(receiver);
			context = null;
		}
	}
}
