/*
 * Records account and role events and keeps a role's online time in static fields shared by every
 * instance. Role login or create saves the role to PreferenceStore, turns the game-state monitor
 * on and starts timing from now; onForeground and onBackground add only foreground spans while the
 * monitor is on; logout closes any open span, reports the total under type 6, zeroes it and turns
 * the monitor off.
 */
package com.quadatix.android.gatasdkbase.report;

import android.content.Context;

import com.quadatix.android.gatasdkbase.util.PreferenceStore;
import com.quadatix.android.gatasdkbase.util.game.GameStateMonitor;

/**
 * Account and role events: Gaea login (21), role login and create (1), role logout and level (6).
 * A role's online time counts only while the app is in the foreground.
 */
public class LoginReporter {

	static final int ROLE_LOGIN = 1;
	static final int ROLE_CREATE = 2;
	static final int ROLE_LOGOUT = 3;
	static final int ROLE_LEVEL = 4;

	private static long onlineTime = 0;
	private static long foregroundAt = -1;

	public void reportGaeaLogin(Context context, String gaeaId) {
		EventRecorder.record(context, 21, 0, "gaeaId", gaeaId);
	}

	public void reportRoleLogin(Context context, String roleId, String server, int level) {
		// The role is saved before recording because EventRecorder reads roleId, serverId and
		// level from preferences, so the event carries the new role.
		enterGame(context, roleId, server, String.valueOf(level));
		EventRecorder.record(context, 1, ROLE_LOGIN, "action", "login");
	}

	public void reportRoleCreate(Context context, String roleId, String server) {
		enterGame(context, roleId, server, null);
		EventRecorder.record(context, 1, ROLE_CREATE, "action", "create");
	}

	public void reportRoleLogout(Context context) {
		onBackground(context);
		EventRecorder.record(context, 6, ROLE_LOGOUT, "action", "logout", "onlineTime", onlineTime);
		onlineTime = 0;
		GameStateMonitor.getInstance().setEnabled(false);
	}

	public void reportLevel(Context context, int level) {
		// Keeps the saved role and server and replaces only the level, so this event reports the
		// new level.
		PreferenceStore.saveRoleInfo(context, PreferenceStore.getRoleId(context), PreferenceStore.getServerId(context), String.valueOf(level));
		EventRecorder.record(context, 6, ROLE_LEVEL, "action", "level");
	}

	public void onForeground(Context context) {
		// foregroundAt below 0 means no span is open; the check stops a repeated foreground call
		// from restarting one, and nothing is timed before a role logs in.
		if (GameStateMonitor.getInstance().isEnabled() && foregroundAt < 0) {
			foregroundAt = System.currentTimeMillis();
		}
	}

	public void onBackground(Context context) {
		if (foregroundAt >= 0) {
			// Foreground at 10 s and background at 70 s adds 60000 ms to the total.
			onlineTime += System.currentTimeMillis() - foregroundAt;
			foregroundAt = -1;
		}
	}

	private void enterGame(Context context, String roleId, String server, String level) {
		PreferenceStore.saveRoleInfo(context, roleId, server, level);
		GameStateMonitor.getInstance().setEnabled(true);
		onlineTime = 0;
		foregroundAt = System.currentTimeMillis();
	}
}
