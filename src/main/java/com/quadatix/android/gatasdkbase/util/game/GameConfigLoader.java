package com.quadatix.android.gatasdkbase.util.game;

import android.content.Context;

import com.quadatix.android.gatasdkbase.GATAConstant;
import com.quadatix.android.gatasdkbase.bean.ConfigBean;
import com.quadatix.android.gatasdkbase.upload.UploadManager;
import com.quadatix.android.gatasdkbase.util.GATALogger;
import com.quadatix.android.gatasdkbase.util.HttpPoster;
import com.quadatix.android.gatasdkbase.util.PreferenceStore;
import com.quadatix.android.http.HttpResultListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the app's config from the GATA server. The upload service is started with the load, and
 * the first config accepted sends what was stored while none was there. The server that answered
 * is saved for a later process (see GATAAgent.receivePushMessage).
 */
public class GameConfigLoader {

	public static void load(Context context) {
		// The listener outlives this call, so it holds the application context rather than an
		// Activity.
		final Context app = context.getApplicationContext();
		// Started before the request goes out, whatever the answer turns out to be.
		UploadManager.getInstance().start(app);
		Map<String, String> params = new HashMap<String, String>();
		params.put("appId", GATAGameInfo.getAppId(app));
		params.put("channel", GATAGameInfo.getChannel(app));
		params.put("version", GATAGameInfo.getVersionName(app));
		GATALogger.d("load config");
		HttpPoster.post(GATAConstant.getConfigUrl(), params, new HttpResultListener() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject config = new JSONObject(result);
					// A missing code reads as -1 and is refused like any other non-zero one;
					// nothing is saved then.
					if (config.optInt("code", -1) != 0) {
						GATALogger.d("config refused: " + result);
						return;
					}
					// Saved whenever the code is 0, even when update returns false.
					PreferenceStore.saveServer(app, GATAConstant.GATA_SERVER);
					if (ConfigBean.getInstance().update(config)) {
						UploadManager.getInstance().uploadAll();
					}
				} catch (JSONException e) {
					// A body that is not a JSON object is only logged.
					GATALogger.exception(e);
				}
			}

			@Override
			public void onFail(int code, String message) {
				GATALogger.d("config failed: " + code + " " + message);
			}
		});
	}
}
