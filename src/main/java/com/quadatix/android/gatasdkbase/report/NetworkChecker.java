/*
 * Runs on TaskQueue, trying each host in list order with isReachable limited to TIMEOUT ms, and
 * notes whether it answered and how many milliseconds the try took. A host name that cannot be
 * resolved counts as unreachable. All results go out together as one type 32 event after the last
 * host.
 */
package com.quadatix.android.gatasdkbase.report;

import android.content.Context;

import com.quadatix.android.gatasdkbase.util.GATALogger;
import com.quadatix.android.gatasdkbase.util.TaskQueue;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks off the main thread whether each given host answers, and reports the results as one
 * network check (32).
 */
public class NetworkChecker {

	private static final int TIMEOUT = 3000;

	public void check(final Context context, final List<String> ips) {
		TaskQueue.getInstance().execute(() -> {
			JSONArray results = new JSONArray();
			for (String ip : ips) {
				long start = System.currentTimeMillis();
				boolean reachable;
				try {
					reachable = InetAddress.getByName(ip).isReachable(TIMEOUT);
				} catch (IOException e) {
					reachable = false;
				}
				try {
					results.put(new JSONObject().put("ip", ip).put("reachable", reachable).put("ms", System.currentTimeMillis() - start));
				} catch (JSONException e) {
					GATALogger.exception(e);
				}
			}
			// With every host timing out, this comes only after about 3 s per host.
			EventRecorder.record(context, 32, 0, "results", results);
		});
	}
}
