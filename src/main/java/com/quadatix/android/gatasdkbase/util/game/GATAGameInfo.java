package com.quadatix.android.gatasdkbase.util.game;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.quadatix.android.gatasdkbase.util.GATALogger;

/**
 * The game's identity for GATA: app id, app key and channel from the manifest's meta-data
 * (GATA_APPID, GATA_APPKEY, GATA_CHANNEL), version name from the package manager.
 */
public class GATAGameInfo {

	public static String getAppId(Context context) {
		return metaString(context, "GATA_APPID");
	}

	/** The key the GATA server issued to this app; events are signed with it. */
	public static String getAppKey(Context context) {
		return metaString(context, "GATA_APPKEY");
	}

	public static String getChannel(Context context) {
		return metaString(context, "GATA_CHANNEL");
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			GATALogger.exception(e);
			// Callers get null as the version when the package cannot be found.
			return null;
		}
	}

	public static Bundle metaData(Context context) {
		try {
			// Null when the manifest has no meta-data at all; callers must check.
			return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			GATALogger.exception(e);
			return null;
		}
	}

	// A value that looks like a number is kept by the manifest as one, so it is read as an Object.
	private static String metaString(Context context, String name) {
		Bundle metaData = metaData(context);
		Object value = metaData == null ? null : metaData.get(name);
		// e.g. GATA_APPID 12345 comes back as an Integer and is returned as "12345".
		return value == null ? null : String.valueOf(value);
	}
}
