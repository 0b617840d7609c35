/*
 * Records app launch (type 0) with SessionClock's init time, and session start and end (type 19,
 * identifiers 1 and 2) with its start time, always for the context given at construction.
 */
package com.quadatix.android.gatasdkbase.report;

import android.content.Context;

import com.quadatix.android.gatasdkbase.util.game.SessionClock;

/**
 * App launch (0) and session start and end (19).
 */
public class SessionTracker {

	static final int SESSION_START = 1;
	static final int SESSION_END = 2;

	private final Context context;

	public SessionTracker(Context context) {
		this.context = context;
	}

	public void reportLaunch() {
		EventRecorder.record(context, 0, 0, "initTime", SessionClock.getInstance().getInitTime());
	}

	public void reportSessionStart() {
		EventRecorder.record(context, 19, SESSION_START, "action", "start", "startTime", SessionClock.getInstance().getStartTime());
	}

	/**
	 * Ends the session at endTime; the next foreground starts a new one.
	 */
	public void reportSessionEnd(long endTime) {
		long startTime = SessionClock.getInstance().getStartTime();
		// Setting -1 marks no session open; a second end with no new start would report startTime
		// -1. Start 1000 and end 61000 give duration 60000.
		SessionClock.getInstance().setStartTime(-1L);
		EventRecorder.record(context, 19, SESSION_END, "action", "end", "startTime", startTime, "endTime", endTime, "duration", endTime - startTime);
	}
}
