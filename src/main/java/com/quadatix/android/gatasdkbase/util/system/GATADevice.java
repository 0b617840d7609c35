package com.quadatix.android.gatasdkbase.util.system;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.quadatix.android.gatasdkbase.util.PreferenceStore;

/**
 * The device's ids and what of them may be collected.
 */
public class GATADevice {

	/** Whether device info (model, system, MAC address, installed apps) may be collected. */
	public static boolean isGetDevice = true;
	/** Whether the Android id may stand for the device; otherwise a random id kept by the SDK does. */
	public static boolean isGetAndroidId = true;
	/** The advertising id. No advertising-id service is reached here, so it stays empty. */
	public static String adId = "";

	public static String getDeviceId(Context context) {
		// With isGetAndroidId off the Android id is never read.
		if (isGetAndroidId) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// A null or empty Android id also falls back to the kept random id, so the result is
			// never empty.
			if (!TextUtils.isEmpty(androidId)) {
				return androidId;
			}
		}
		return PreferenceStore.getDeviceUuid(context);
	}

	/** The Wi-Fi MAC address, or "" when device info may not be collected or there is none. */
	public static String getMac(Context context) {
		if (!isGetDevice) {
			return "";
		}
		// Read through the application context, whatever context the caller passed.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}
}
