/*
 * Records the push device token (100) and a message received (101) or opened (102) as identifier 0
 * rows, each with the one text the caller gave.
 */
package com.quadatix.android.gatasdkbase.report;

import android.content.Context;

/**
 * Push events: the device token (100), a message received (101) or opened (102).
 */
public class PushReporter {

	public void reportDeviceToken(Context context, String token) {
		EventRecorder.record(context, 100, 0, "deviceToken", token);
	}

	public void reportReceive(Context context, String info) {
		EventRecorder.record(context, 101, 0, "info", info);
	}

	public void reportOpen(Context context, String info) {
		EventRecorder.record(context, 102, 0, "info", info);
	}
}
