package com.quadatix.android.gatasdkbase.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadatix.android.gatasdkbase.GATAConstant;

import java.util.UUID;

/**
 * What the SDK keeps between runs: country and server, push token, the current role and the id
 * used for the device when its Android id is not collected.
 */
public class PreferenceStore {

	/**
	 * All keys share one private file; Android hands back the same instance for the same name, so
	 * looking it up each call is cheap.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("gata_prefs", Context.MODE_PRIVATE);
	}

	public static void saveCountry(Context context, GATAConstant.GATACountry country) {
		prefs(context).edit().putString("country", country.name()).apply();
	}

	public static GATAConstant.GATACountry getSavedCountry(Context context) {
		String country = prefs(context).getString("country", null);
		// valueOf throws IllegalArgumentException if the stored name matches no constant.
		return country == null ? null : GATAConstant.GATACountry.valueOf(country);
	}

	public static void saveServer(Context context, String server) {
		prefs(context).edit().putString("server", server).apply();
	}

	public static String getSavedServer(Context context) {
		return prefs(context).getString("server", null);
	}

	public static void saveDeviceToken(Context context, String token) {
		prefs(context).edit().putString("deviceToken", token).apply();
	}

	public static String getDeviceToken(Context context) {
		return prefs(context).getString("deviceToken", null);
	}

	/** Null values remove the stored ones. */
	public static void saveRoleInfo(Context context, String roleId, String serverId, String level) {
		prefs(context).edit().putString("roleId", roleId).putString("serverId", serverId).putString("level", level).apply();
	}

	public static String getRoleId(Context context) {
		return prefs(context).getString("roleId", null);
	}

	public static String getServerId(Context context) {
		return prefs(context).getString("serverId", null);
	}

	public static String getLevel(Context context) {
		return prefs(context).getString("level", null);
	}

	/** A random id made on first use and kept. */
	public static synchronized String getDeviceUuid(Context context) {
		// synchronized so two threads on first use cannot make two ids. apply updates memory at
		// once, so later reads in this process see the id before it reaches disk.
		String uuid = prefs(context).getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs(context).edit().putString("uuid", uuid).apply();
		}
		return uuid;
	}
}
