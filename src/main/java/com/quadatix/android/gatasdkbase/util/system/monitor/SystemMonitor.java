/*
 * getInstance refreshes the stored context on every call, and start stamps the time that uptime is
 * counted from. report reads memory from ActivityManager and the battery level from the sticky
 * battery broadcast. It reads the network provider's last known location only when both
 * canLocation and the coarse location permission allow it, then records all of these as event 31
 * in a single call.
 */
package com.quadatix.android.gatasdkbase.util.system.monitor;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import com.quadatix.android.gatasdkbase.report.EventRecorder;

/**
 * A snapshot of the system (31): memory, battery, time since start, and the last known location
 * when the game allows it and the app holds the permission.
 */
public class SystemMonitor {

	/** Whether the location may be collected. */
	public static boolean canLocation = false;

	private static SystemMonitor instance = null;

	private Context context;
	/**
	 * This stays -1 until start runs, and report then sends a null uptime.
	 */
	private long startedAt = -1L;

	public static synchronized SystemMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new SystemMonitor();
		}
		// The application context is kept, so the singleton holds on to no activity.
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void start() {
		startedAt = System.currentTimeMillis();
	}

	public void report() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
		// With a null receiver, registerReceiver only returns the last sticky battery intent and
		// registers nothing.
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		Location location = null;
		// The location needs both conditions; if either one fails, lat and lng are sent as null.
		if (canLocation && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			location = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		// Uptime is in milliseconds: with start at 1000 and report at 61000 it is 60000. The
		// battery level is -1 when the intent has no level extra.
		EventRecorder.record(context, 31, 0, "availMem", memory.availMem, "totalMem", memory.totalMem,
				"battery", battery == null ? null : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1),
				"uptime", startedAt < 0 ? null : System.currentTimeMillis() - startedAt,
				"lat", location == null ? null : location.getLatitude(), "lng", location == null ? null : location.getLongitude());
	}
}
