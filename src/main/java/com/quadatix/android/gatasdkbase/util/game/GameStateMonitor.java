package com.quadatix.android.gatasdkbase.util.game;

/**
 * Whether a role is in the game: on from role login or create until role logout.
 */
public class GameStateMonitor {

	private static GameStateMonitor instance = null;

	/**
	 * volatile so a change made on one thread is seen on others without locking.
	 */
	private volatile boolean enabled = false;

	public static synchronized GameStateMonitor getInstance() {
		if (instance == null) {
			instance = new GameStateMonitor();
		}
		return instance;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
