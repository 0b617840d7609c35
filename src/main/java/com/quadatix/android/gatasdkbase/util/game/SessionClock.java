package com.quadatix.android.gatasdkbase.util.game;

/**
 * When the SDK was initialized and when the current session started (-1 while there is none).
 */
public class SessionClock {

	private static SessionClock instance = null;

	/**
	 * 0 until setInitTime is called.
	 */
	private long initTime = 0;
	/**
	 * -1 marks no session; any other value is taken as a real start time.
	 */
	private long startTime = -1L;

	public static synchronized SessionClock getInstance() {
		if (instance == null) {
			instance = new SessionClock();
		}
		return instance;
	}

	public long getInitTime() {
		return initTime;
	}

	public void setInitTime(long initTime) {
		this.initTime = initTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
