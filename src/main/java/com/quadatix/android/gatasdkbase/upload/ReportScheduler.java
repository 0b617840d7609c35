package com.quadatix.android.gatasdkbase.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quadatix.android.gatasdkbase.report.SessionTracker;

/**
 * Ends the session when the app stays in the background for SESSION_TIMEOUT: the end is reported
 * with the time the app left. Coming back sooner cancels it and the session goes on.
 */
public class ReportScheduler {

	public static final long SESSION_TIMEOUT = 30000;

	private static ReportScheduler instance = null;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable pending = null;

	public static synchronized ReportScheduler getInstance() {
		if (instance == null) {
			instance = new ReportScheduler();
		}
		return instance;
	}

	public void schedule(final Context context) {
		// Drops an earlier pending end, so only the latest background counts.
		cancel();
		// Taken now rather than when the timer fires, so the reported end is the moment the app
		// left, not SESSION_TIMEOUT later.
		final long backgroundAt = System.currentTimeMillis();
		pending = () -> {
			pending = null;
			new SessionTracker(context).reportSessionEnd(backgroundAt);
		};
		handler.postDelayed(pending, SESSION_TIMEOUT);
	}

	public void cancel() {
		if (pending != null) {
			handler.removeCallbacks(pending);
			pending = null;
		}
	}
}
