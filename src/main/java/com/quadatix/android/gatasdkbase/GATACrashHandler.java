/*
 * Records error reports (data type 400) through EventRecorder: identifier 0 for an error text the
 * game passes, identifier 1 for an uncaught exception's stack trace and thread name. init installs
 * the one shared instance as the default uncaught exception handler, keeps the handler that was
 * there and passes each exception on to it after recording.
 */
package com.quadatix.android.gatasdkbase;

import android.content.Context;

import com.quadatix.android.gatasdkbase.report.EventRecorder;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Error reports (400): errors the game sends, and uncaught exceptions, which are recorded before
 * the handler that was there before takes them.
 */
public class GATACrashHandler implements Thread.UncaughtExceptionHandler {

	private static GATACrashHandler instance = null;

	private Context context;
	private Thread.UncaughtExceptionHandler previous;
	private boolean installed = false;

	public static synchronized GATACrashHandler getInstance() {
		if (instance == null) {
			instance = new GATACrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// The flag keeps a second init from installing again, which would make this instance its
		// own previous handler; later calls only swap the context.
		if (!installed) {
			installed = true;
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public void initBaseData(Context context, String error) {
		EventRecorder.record(context, 400, 0, "error", error);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		// Uses the context of the last init; recording comes first because the handler it passes
		// to may end the process.
		EventRecorder.record(context, 400, 1, "error", trace.toString(), "thread", thread.getName());
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
