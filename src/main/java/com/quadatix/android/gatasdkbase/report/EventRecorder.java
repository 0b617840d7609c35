package com.quadatix.android.gatasdkbase.report;

import android.content.Context;

import com.quadatix.android.gatasdkbase.db.EventStore;
import com.quadatix.android.gatasdkbase.upload.UploadManager;
import com.quadatix.android.gatasdkbase.util.GATALogger;
import com.quadatix.android.gatasdkbase.util.PreferenceStore;
import com.quadatix.android.gatasdkbase.util.system.DeviceInfoCollector;
import com.quadatix.android.gatasdkbase.util.system.GATADevice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How every event is recorded: the caller's name/value pairs, the device id, the current role and,
 * while it may be collected, the device info go into the store as one row of the data type, and
 * UploadManager is asked to upload that type.
 */
public class EventRecorder {

	public static void record(Context context, int dataType, int identifier, Object... pairs) {
		try {
			JSONObject content = new JSONObject();
			// Pairs are read two at a time and an odd last element is dropped: ("a", 1, "b")
			// records only a. A key that is not a String throws ClassCastException, which is not
			// caught here.
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				content.put((String) pairs[i], pairs[i + 1]);
			}
			// These are put after the caller's pairs, so they overwrite caller keys of the same
			// name.
			content.put("deviceId", GATADevice.getDeviceId(context));
			content.put("roleId", PreferenceStore.getRoleId(context));
			content.put("serverId", PreferenceStore.getServerId(context));
			content.put("level", PreferenceStore.getLevel(context));
			JSONObject device = DeviceInfoCollector.getInstance(context).info();
			// Device info is added only while info() returns something.
			if (device != null) {
				content.put("device", device);
			}
			EventStore.getInstance(context).add(dataType, identifier, content.toString());
		} catch (JSONException e) {
			GATALogger.exception(e);
			// After a JSON failure nothing is stored and no upload is asked for.
			return;
		}
		// The upload is asked for after the row is written, so the new row is among those sent.
		UploadManager.getInstance().uploadImmediately(context, dataType);
	}
}
