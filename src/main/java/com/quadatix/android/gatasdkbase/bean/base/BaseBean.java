package com.quadatix.android.gatasdkbase.bean.base;

import android.content.Context;

import com.quadatix.android.gatasdkbase.GATAAgent;
import com.quadatix.android.gatasdkbase.GATAConstant;
import com.quadatix.android.gatasdkbase.bean.GATAEventBean;
import com.quadatix.android.gatasdkbase.util.game.GATAGameInfo;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event as it is posted: the fields its reporter recorded, then the app's identity and the
 * event's time, with the app key under "sign" for UploadManager to sign with.
 */
public class BaseBean {

	protected final JSONObject json = new JSONObject();

	public void initBean(GATAEventBean data) throws JSONException {
		// The recorded keys go in first, so the identity fields below overwrite any recorded key
		// with the same name, such as "time".
		JSONObject content = new JSONObject(data.getContent());
		for (Iterator<String> it = content.keys(); it.hasNext();) {
			String key = it.next();
			json.put(key, content.get(key));
		}
		// Identity is read from GATAAgent's current context at posting time, so a row stored under
		// an older version is posted with the current version.
		Context context = GATAAgent.getCurrentContext();
		json.put("appId", GATAGameInfo.getAppId(context));
		json.put("channel", GATAGameInfo.getChannel(context));
		json.put("version", GATAGameInfo.getVersionName(context));
		json.put("sdkVersion", GATAAgent.getVersionCode());
		json.put("country", GATAConstant.getCountry().name());
		// This is the time the event was recorded, not the time it was posted.
		json.put("time", data.getTime());
		json.put("sign", GATAGameInfo.getAppKey(context));
	}

	public String getjson() {
		return json.toString();
	}
}
