/*
 * Collects stored analytics events from EventStore, turns each into a typed bean chosen by its
 * numeric data type, strips any "imei" field, stamps the data type, signs it and posts the batch
 * as one JSON array through HttpPoster, with UploadCallback handling the reply. Each upload runs
 * on TaskQueue as an UploadRunnable, which waits on the shared static busy flag before claiming
 * it. Uploads need ConfigBean to report a loaded config; otherwise a reload starts and the request
 * is dropped. start should run first so the stored context and EventStore exist for uploadAll and
 * config reloads.
 */
package com.quadatix.android.gatasdkbase.upload;

import android.content.Context;
import android.text.TextUtils;

import com.quadatix.android.gatasdkbase.GATAConstant;
import com.quadatix.android.gatasdkbase.bean.AppListBean;
import com.quadatix.android.gatasdkbase.bean.CheckNetworkStatusBean;
import com.quadatix.android.gatasdkbase.bean.CoinBean;
import com.quadatix.android.gatasdkbase.bean.ConfigBean;
import com.quadatix.android.gatasdkbase.bean.CycleBean;
import com.quadatix.android.gatasdkbase.bean.DeviceTokenBean;
import com.quadatix.android.gatasdkbase.bean.ErrBean;
import com.quadatix.android.gatasdkbase.bean.FileUploadBean;
import com.quadatix.android.gatasdkbase.bean.GATAEventBean;
import com.quadatix.android.gatasdkbase.bean.GATALoginBean;
import com.quadatix.android.gatasdkbase.bean.GATASensorBean;
import com.quadatix.android.gatasdkbase.bean.GameStartBean;
import com.quadatix.android.gatasdkbase.bean.ItemBean;
import com.quadatix.android.gatasdkbase.bean.LoginBean;
import com.quadatix.android.gatasdkbase.bean.MyEventBean;
import com.quadatix.android.gatasdkbase.bean.PingServerBean;
import com.quadatix.android.gatasdkbase.bean.PushMessageOpenBean;
import com.quadatix.android.gatasdkbase.bean.RechargeBean;
import com.quadatix.android.gatasdkbase.bean.TaskBean;
import com.quadatix.android.gatasdkbase.bean.base.BaseBean;
import com.quadatix.android.gatasdkbase.db.EventStore;
import com.quadatix.android.gatasdkbase.util.GATALogger;
import com.quadatix.android.gatasdkbase.util.HttpPoster;
import com.quadatix.android.gatasdkbase.util.SignHelper;
import com.quadatix.android.gatasdkbase.util.TaskQueue;
import com.quadatix.android.gatasdkbase.util.game.GameConfigLoader;
import com.quadatix.android.http.HttpResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager {
	/**
	 * Default batch size; every call to uploadEvents overwrites it with the value from ConfigBean.
	 */
	static int			postLimit		= 20;
	/**
	 * Set once by start and never cleared here, so the start task is queued at most once per
	 * process.
	 */
	static boolean		running			= false;
	boolean				enabled			= true;

	/**
	 * Marks an upload in progress. UploadRunnable sets it before querying, and this class clears
	 * it only when there is nothing to send or the type is blocked.
	 */
	static volatile boolean	busy		= false;
	Context				context;
	EventStore			eventStore;

	private static UploadManager instance = null;

	/**
	 * Lazily creates the single shared instance; synchronized so concurrent first calls get the
	 * same object.
	 */
	public static synchronized UploadManager getInstance() {
		if (instance == null) {
			instance = new UploadManager();
		}
		return instance;
	}

	/**
	 * Starts the background upload task once; further calls only log that it
	 * is already running.
	 * @param context
	 */
	public void start(Context context) {
		GATALogger.d("start upload server");
		// Kept for later config reloads and for uploadStored, which run without a context
		// argument.
		this.context = context;
		eventStore = EventStore.getInstance(this.context);
		// Built on every call but only submitted the first time.
		StartUploadTask startUploadTask = new StartUploadTask(this);
		if (!running) {
			running = true;
			TaskQueue.getInstance().execute(startUploadTask);
		} else {
			GATALogger.d("upload server is running");
		}
	}

	public void uploadImmediately(final Context context,final int dataType) {
		uploadImmediately(context, dataType, -1);
	}

	/**
	 * identifier is -1 when called through the two-argument overload and is passed on to
	 * queryByType.
	 */
	public void uploadImmediately(final Context context,final int dataType,final int identifier) {
		// The config reload uses the context saved by start, not the argument, and this upload is
		// not retried afterwards.
		if (!ConfigBean.getInstance().isConfigSuccess()) {
			GATALogger.d("config is failure,reload config");
			GameConfigLoader.load(this.context);
			return;
		}
		GATALogger.d("uploadImmediately dataType:" + dataType);
		TaskQueue.getInstance().execute(new UploadRunnable(context,dataType,identifier));
	}

	public void stop() {
		GATALogger.d("stop upload server");
		enabled = false;
	}

	public void resume() {
		enabled = true;
	}

	public void uploadAll() {
		if (!ConfigBean.getInstance().isConfigSuccess()) {
			GATALogger.d("config is failure,reload config");
			GameConfigLoader.load(this.context);
			return;
		}
		GATALogger.d("uploadAll");
		TaskQueue.getInstance().execute(new UploadRunnable());
	}

	private void uploadEvents(List<GATAEventBean> eventDataList) {
		int size = 0;
		if (eventDataList == null || (size = eventDataList.size()) == 0) {
			busy = false;
			return;
		}
		GATALogger.d("selectDataSize : " + size);

		JSONArray eventArray = new JSONArray();
		// Only the first postLimit events are serialized, but the whole list goes to postEvents.
		// With 35 events and a limit of 20, the array holds 20 objects while UploadCallback
		// receives all 35.
		postLimit = ConfigBean.getInstance().getPostLimit();
		for (int i=0; i<size && i<postLimit; i++) {
			BaseBean bbean = null;
			// Default used by case 10, which sets no type of its own.
			int fixedDataType = 10;
			GATAEventBean data = eventDataList.get(i);
			try {
				GATALogger.d("getDataType : "+data.getDataType());
				// Unknown types leave bbean null and are skipped, yet still count toward
				// postLimit.
				switch (data.getDataType()) {
				case 19:
					bbean = new CycleBean();
					((CycleBean) bbean).initBean(data);
					fixedDataType = 19;
					break;
				case 1:
					bbean = new LoginBean();
					((LoginBean) bbean).initBean(data);
					fixedDataType = 1;
					break;
				case 301:
					bbean = new MyEventBean();
					((MyEventBean) bbean).initBean(data);
					fixedDataType = 301;
					break;
				case 400:
					bbean = new ErrBean();
					((ErrBean) bbean).initBean(data);
					fixedDataType = 400;
					break;
				case 401:
					bbean = new FileUploadBean();
					((FileUploadBean) bbean).initBean(data);
					fixedDataType = 401;
					break;
				case 3:
					bbean = new RechargeBean();
					((RechargeBean) bbean).initBean(data);
					fixedDataType = 3;
					break;
				case 4:
					bbean = new TaskBean();
					((TaskBean) bbean).initBean(data);
					fixedDataType = 4;
					break;
				case 5:
					bbean = new TaskBean();
					((TaskBean) bbean).initBean(data);
					fixedDataType = 5;
					break;
				case 6:
					bbean = new LoginBean();
					((LoginBean) bbean).initBean(data);
					fixedDataType = 6;
					break;
				case 13:
					bbean = new CoinBean();
					((CoinBean) bbean).initBean(data);
					fixedDataType = 13;
					break;
				case 14:
					bbean = new CoinBean();
					((CoinBean) bbean).initBean(data);
					fixedDataType = 14;
					break;
				case 15:
					bbean = new CoinBean();
					((CoinBean) bbean).initBean(data);
					fixedDataType = 15;
					break;
				case 16:
					bbean = new ItemBean();
					((ItemBean) bbean).initBean(data);
					fixedDataType = 16;
					break;
				case 17:
					bbean = new ItemBean();
					((ItemBean) bbean).initBean(data);
					fixedDataType = 17;
					break;
				case 18:
					bbean = new ItemBean();
					((ItemBean) bbean).initBean(data);
					fixedDataType = 18;
					break;
				case 0:
					bbean = new GameStartBean();
					((GameStartBean) bbean).initBean(data);
					fixedDataType = 0;
					break;
				case 10:
					// keeps the default data type
					bbean = new MyEventBean();
					((MyEventBean) bbean).initBean(data);
					break;
				case 100:
				    bbean = new DeviceTokenBean();
				    ((DeviceTokenBean)bbean).initBean(data);
				    fixedDataType = 100;
				    break;
				case 101:
				    bbean = new PushMessageOpenBean();
				    ((PushMessageOpenBean)bbean).initBean(data);
				    fixedDataType = 101;
				    break;
				case 102:
				    bbean = new PushMessageOpenBean();
				    ((PushMessageOpenBean)bbean).initBean(data);
				    fixedDataType = 102;
				    break;
				case 22:
					bbean = new MyEventBean();
					((MyEventBean) bbean).initBean(data);
					fixedDataType = 22;
					break;
				case 30:
				    bbean = new AppListBean();
				    ((AppListBean)bbean).initBean(data);
				    fixedDataType = 30;
				    break;
				case 31:
				    bbean = new GATASensorBean();
				    ((GATASensorBean)bbean).initBean(data);
				    fixedDataType = 31;
				    break;
				case 32:
				    bbean = new CheckNetworkStatusBean();
				    ((CheckNetworkStatusBean)bbean).initBean(data);
				    fixedDataType = 32;
				    break;
				case 20:
					bbean = new PingServerBean();
					((PingServerBean)bbean).initBean(data);
					fixedDataType = 20;
					break;
				case 21:
					bbean = new GATALoginBean();
					((GATALoginBean)bbean).initBean(data);
					fixedDataType = 21;
					break;
				default:
					break;
				}
				if (bbean == null) {
					continue;
				}
				JSONObject bjson = new JSONObject(bbean.getjson());
				// Either test is true whenever the key exists, so "imei" is removed from every
				// payload that has it.
				if(bjson.opt("imei") != null || !TextUtils.isEmpty(bjson.optString("imei"))){
				    bjson.remove("imei");
				}
				// Set before signing, so the data type is covered by the signature.
				bjson.put("dataType", fixedDataType);
				sign(bjson);
				eventArray.put(bjson);
			} catch (JSONException e) {
				e.printStackTrace();
				Map<String, String> httpParams = new HashMap<String, String>();
				httpParams.put("content",
						"{\"dataType\":400,\"content\":" + JSONObject.quote(bbean.getjson())
								+ "}");
				HttpPoster.post(GATAConstant.getPostUrl(), httpParams,
						new HttpResultListener());
			}
		}
		// Posts even when no bean was built, in which case the content is "[]".
		postEvents(eventDataList, eventArray.toString());
	}

	private void postEvents(List<GATAEventBean> list, String realContent) {
		Map<String, String> httpParams = new HashMap<String, String>();
		httpParams.put("content", realContent);
		// The callback gets both the source events and the exact posted content.
		HttpPoster.post(GATAConstant.getPostUrl(), httpParams,
				new UploadCallback(this, list, realContent));
	}

	/**
	 * The incoming "sign" field carries the key. It is removed, the remaining keys are sorted and
	 * each key is appended with its value after the key, then hashed by SignHelper and uppercased.
	 * For key "k" and fields {b:2, a:1}, the signed text is "ka1b2".
	 */
	private void sign(JSONObject jsonbean) throws JSONException {
		String appkey = jsonbean.optString("sign");
		jsonbean.remove("sign");
		Iterator<String> it = jsonbean.keys();
		List<String> list = new ArrayList<String>();
		while (it.hasNext()) {
			list.add(it.next());
		}
		Collections.sort(list);
		StringBuffer sb = new StringBuffer(appkey);
		for (int i = 0; i < list.size(); i++) {
			String key = list.get(i);
			String value = jsonbean.optString(key);
			sb.append(key).append(value);
		}
		jsonbean.put("sign",
				SignHelper.sign(appkey, sb.toString()).toUpperCase());
	}

	private void uploadStored() {
		List<GATAEventBean> events = new ArrayList<GATAEventBean>();
		events.clear();
		List<GATAEventBean> stored;
		ArrayList<Integer> blockDataTypes = ConfigBean.getInstance()
				.getBlockDataType();
		// Covers a call made before start set the store; it still depends on the saved context.
		if (eventStore == null) {
			eventStore = EventStore.getInstance(context);
		}
		// Blocked data types are filtered out by the query itself rather than after loading.
		if (blockDataTypes != null && blockDataTypes.size() != 0) {
			stored = eventStore.queryExcluding(blockDataTypes);
		} else {
			stored = eventStore.queryAll();
		}
		if (stored != null) {
			events.addAll(stored);
		}
		uploadEvents(events);
	}

	/**
	 * A blocked type ends the upload right away and frees busy, since no callback will run.
	 */
	private void uploadByType(Context context, int dataType,int identifier) {
		EventStore db = EventStore.getInstance(context);
		ArrayList<Integer> blockDataTypes = ConfigBean.getInstance().getBlockDataType();
		if (blockDataTypes != null && blockDataTypes.size() > 0) {
			boolean block = false;
			for (int type : blockDataTypes) {
				if (type == dataType) {
					block = true;
					break;
				}
			}
			if (block) {
				busy = false;
				return;
			}
		}
		// Goes through the singleton, which is the same object as this one when the runnable was
		// created by it.
		getInstance().uploadEvents(db.queryByType(dataType,identifier));
	}


	/**
	 * One queued upload: the no-argument constructor uploads everything stored, and the other
	 * uploads one data type.
	 */
	private class UploadRunnable implements Runnable {
		private Context context;
		private int dataType = -1;
		private int identifier = -1;
		private boolean uploadAll = true;

		public UploadRunnable() {
			super();
			uploadAll = true;
		}

		public UploadRunnable(Context context, int dataType,int identifier) {
			super();
			uploadAll = false;
			this.context = context;
			this.dataType = dataType;
			this.identifier = identifier;
		}

		@Override
		public void run() {
			int counter = 0;
			// Polls once a second while another upload runs. The counter goes from 0 to 10, so
			// there are at most 11 sleeps (about 11 seconds) before this upload claims busy
			// anyway.
			while (busy && counter <= 10) {
				counter++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					GATALogger.exception(e);
				}
			}
			busy = true;
			if (uploadAll) {
				uploadStored();
			} else {
				uploadByType(context, dataType,identifier);
			}
		}

	}

}
