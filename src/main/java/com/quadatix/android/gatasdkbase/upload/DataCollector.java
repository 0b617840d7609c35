package com.quadatix.android.gatasdkbase.upload;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.quadatix.android.gatasdkbase.report.EventRecorder;
import com.quadatix.android.gatasdkbase.util.system.GATADevice;

import org.json.JSONArray;

/**
 * Collects the installed apps (30) once a process, a few seconds into a foreground and only while
 * device info may be collected. Going to the background before then puts it off.
 */
public class DataCollector {

	private static final long DELAY = 5000;
	private static DataCollector instance = null;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable pending = null;
	private boolean collected = false;

	public static synchronized DataCollector getInstance() {
		if (instance == null) {
			instance = new DataCollector();
		}
		return instance;
	}

	public void start(final Context context) {
		// A collection already done in this process, or one still waiting, turns a second start
		// into a no-op, so repeated foregrounds never queue two runs.
		if (collected || pending != null) {
			return;
		}
		pending = () -> {
			// Cleared first so a stop() after the run has nothing to cancel. When collection is
			// not allowed, collected stays false and a later start tries again.
			pending = null;
			if (!GATADevice.isGetDevice) {
				return;
			}
			collected = true;
			JSONArray apps = new JSONArray();
			// Flag 0 asks for no extra package details; only the names are kept.
			for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
				apps.put(info.packageName);
			}
			EventRecorder.record(context, 30, 0, "apps", apps);
		};
		handler.postDelayed(pending, DELAY);
	}

	public void stop() {
		if (pending != null) {
			handler.removeCallbacks(pending);
			pending = null;
		}
	}
}
