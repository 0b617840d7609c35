package com.quadatix.android.gatasdkbase.upload;

import android.content.Context;

/**
 * Runs the upload service while the app is in the foreground: started there, paused in the
 * background and resumed on return.
 */
public class ServiceScheduler {

	private static ServiceScheduler instance = null;

	public static synchronized ServiceScheduler getInstance() {
		if (instance == null) {
			instance = new ServiceScheduler();
		}
		return instance;
	}

	/**
	 * This class only delegates; start, stop and resume are all handled in UploadManager.
	 */
	public void start(Context context) {
		UploadManager.getInstance().start(context);
	}

	public void pause() {
		UploadManager.getInstance().stop();
	}

	public void resume() {
		UploadManager.getInstance().resume();
	}
}
