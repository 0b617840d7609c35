package com.quadatix.android.gatasdkbase.upload;

import com.quadatix.android.gatasdkbase.bean.GATAEventBean;
import com.quadatix.android.gatasdkbase.db.EventStore;
import com.quadatix.android.gatasdkbase.util.GATALogger;
import com.quadatix.android.http.HttpResultListener;

import java.util.List;

/**
 * The answer to one post of events. On success the events that went into it leave the store; on
 * failure they stay for a later upload. Either way the upload busy flag is freed.
 */
public class UploadCallback extends HttpResultListener {

	private final UploadManager manager;
	private final List<GATAEventBean> events;
	private final String content;

	/**
	 * events is the stored list the post was built from; content is the posted text, kept only for
	 * the log.
	 */
	public UploadCallback(UploadManager manager, List<GATAEventBean> events, String content) {
		this.manager = manager;
		this.events = events;
		this.content = content;
	}

	@Override
	public void onSuccess(String result) {
		// Only the first postLimit events of the list were put in the post; the rest stay stored.
		EventStore.getInstance(manager.context).delete(events.subList(0, Math.min(events.size(), UploadManager.postLimit)));
		GATALogger.d("posted " + content);
		UploadManager.busy = false;
	}

	@Override
	public void onFail(int code, String message) {
		// Nothing is deleted here, so these events stay stored.
		GATALogger.d("post failed, events kept: " + code + " " + message);
		UploadManager.busy = false;
	}
}
