package com.quadatix.android.gatasdkbase.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The config the GATA server sent: whether one has loaded, how many events go in one post and
 * which data types must not be sent.
 */
public class ConfigBean {

	private static ConfigBean instance = null;

	/**
	 * These fields are volatile so other threads see the latest config without locking. update
	 * replaces the list rather than changing it.
	 */
	private volatile boolean configSuccess = false;
	private volatile int postLimit = 20;
	private volatile ArrayList<Integer> blockDataType = new ArrayList<Integer>();

	public static synchronized ConfigBean getInstance() {
		if (instance == null) {
			instance = new ConfigBean();
		}
		return instance;
	}

	/**
	 * Takes a config the server accepted. Returns true when it is the first one loaded.
	 */
	public synchronized boolean update(JSONObject config) {
		ArrayList<Integer> blocked = new ArrayList<Integer>();
		JSONArray types = config.optJSONArray("blockDataType");
		// A missing "blockDataType" leaves nothing blocked; entries that are not numbers become 0.
		for (int i = 0; types != null && i < types.length(); i++) {
			blocked.add(types.optInt(i));
		}
		blockDataType = blocked;
		// A config without "postLimit" sets 20 again rather than keeping the earlier value.
		postLimit = config.optInt("postLimit", 20);
		// first is read before the flag is set: it is true for the first config, false after.
		boolean first = !configSuccess;
		configSuccess = true;
		return first;
	}

	public boolean isConfigSuccess() {
		return configSuccess;
	}

	public int getPostLimit() {
		return postLimit;
	}

	public ArrayList<Integer> getBlockDataType() {
		return blockDataType;
	}
}
