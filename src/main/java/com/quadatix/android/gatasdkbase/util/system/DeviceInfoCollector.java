package com.quadatix.android.gatasdkbase.util.system;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's model, maker, system and screen, which events carry from start to stop while
 * device info may be collected.
 */
public class DeviceInfoCollector {

	private static DeviceInfoCollector instance = null;

	private Context context;
	private boolean started = false;

	public static synchronized DeviceInfoCollector getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceInfoCollector();
		}
		// Replaced on every call with the application context, so the instance never keeps an
		// Activity.
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	/** The device info, or null when it is not collected now. */
	public JSONObject info() throws JSONException {
		// Both gates are read on every call, so turning isGetDevice off takes effect on the next
		// event without stop().
		if (!started || !GATADevice.isGetDevice) {
			return null;
		}
		DisplayMetrics screen = context.getResources().getDisplayMetrics();
		// Screen size is in pixels, e.g. "1080x2340".
		return new JSONObject().put("model", Build.MODEL).put("manufacturer", Build.MANUFACTURER)
				.put("os", Build.VERSION.RELEASE).put("sdkInt", Build.VERSION.SDK_INT)
				.put("screen", screen.widthPixels + "x" + screen.heightPixels);
	}
}
