package com.quadatix.android.gatasdkbase.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background executor. Tasks may wait or loop (the upload service does), so each runs on
 * its own pooled daemon thread.
 */
public class TaskQueue {

	private static TaskQueue instance = null;

	/**
	 * A cached pool makes a new thread whenever none is idle, so a looping task never holds up
	 * others. Daemon threads do not keep the process alive.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "gata-task");
		thread.setDaemon(true);
		return thread;
	});

	public static synchronized TaskQueue getInstance() {
		if (instance == null) {
			instance = new TaskQueue();
		}
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
