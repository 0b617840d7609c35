/*
 * While started, keeps a job on the main looper that asks SystemMonitor for a report every five
 * minutes, the first one a full period after start. start does nothing while a job is set, and
 * stop removes the pending post and clears it so start can begin a new cycle.
 */
package com.quadatix.android.gatasdkbase.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quadatix.android.gatasdkbase.util.system.monitor.SystemMonitor;

/**
 * The collectors that run while a role plays in the foreground: a system report every PERIOD.
 */
public class CollectorRegistry {

	private static final long PERIOD = 5 * 60000;
	private static CollectorRegistry instance = null;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable running = null;

	public static synchronized CollectorRegistry getInstance() {
		if (instance == null) {
			instance = new CollectorRegistry();
		}
		return instance;
	}

	public void start(final Context context) {
		if (running != null) {
			return;
		}
		running = new Runnable() {
			@Override
			public void run() {
				SystemMonitor.getInstance(context).report();
				// Each run posts itself again, so the cycle goes on until stop removes it.
				handler.postDelayed(this, PERIOD);
			}
		};
		handler.postDelayed(running, PERIOD);
	}

	public void stop() {
		if (running != null) {
			handler.removeCallbacks(running);
			running = null;
		}
	}
}
