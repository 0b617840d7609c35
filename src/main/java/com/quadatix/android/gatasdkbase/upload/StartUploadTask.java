package com.quadatix.android.gatasdkbase.upload;

import com.quadatix.android.gatasdkbase.util.GATALogger;

/**
 * The upload service: once a minute, while the service is enabled, uploads everything stored.
 */
public class StartUploadTask implements Runnable {

	static final long PERIOD = 60000;

	private final UploadManager manager;

	public StartUploadTask(UploadManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		while (true) {
			try {
				// Sleeps before each pass, so the first upload comes a full PERIOD after start.
				// Interrupting the thread is the only way out of the loop; a disabled service
				// keeps checking each minute.
				Thread.sleep(PERIOD);
			} catch (InterruptedException e) {
				GATALogger.exception(e);
				return;
			}
			if (manager.enabled) {
				manager.uploadAll();
			}
		}
	}
}
