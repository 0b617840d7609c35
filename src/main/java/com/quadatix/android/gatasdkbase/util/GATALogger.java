package com.quadatix.android.gatasdkbase.util;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.quadatix.android.gatasdkbase.util.game.GATAGameInfo;

/**
 * The SDK's log: debug lines only while the debug flag is on, exceptions always.
 */
public class GATALogger {

	private static final String TAG = "GATA";
	private static boolean debug = false;

	public static void debug(boolean on) {
		debug = on;
	}

	/**
	 * The manifest's GATA_DEBUG meta-data; false when it is missing.
	 */
	public static boolean getDebugFlag(Activity activity) {
		Bundle metaData = GATAGameInfo.metaData(activity);
		// getBoolean also gives false when the value is present but not a boolean.
		return metaData != null && metaData.getBoolean("GATA_DEBUG");
	}

	public static void d(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * Not gated by the debug flag, so failures always reach the log; String.valueOf copes with a
	 * null exception.
	 */
	public static void exception(Exception ex) {
		Log.e(TAG, String.valueOf(ex), ex);
	}
}
