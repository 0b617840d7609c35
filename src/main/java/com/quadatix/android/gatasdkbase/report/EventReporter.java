/*
 * Records game events through EventRecorder: data type 10 by name, 301 with a text value, and 22
 * with identifier 0, 1 or 2 for parameters, begin and end. beginEvent keeps each name's start time
 * in a static map shared by all instances, and endEvent takes it out to work out the duration, so
 * a name must be begun before it is ended.
 */
package com.quadatix.android.gatasdkbase.report;

import android.content.Context;

import com.quadatix.android.gatasdkbase.GATAAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Game events: a plain event (10), an event with a value (301), and events with parameters, begun
 * and ended (22; "action" tells which, an ended one carries the time since it began or -1).
 */
public class EventReporter {

	static final int PARAMS = 0;
	static final int BEGIN = 1;
	static final int END = 2;

	private static final HashMap<String, Long> begun = new HashMap<String, Long>();

	public void reportEvent(Context context, String eventName) {
		EventRecorder.record(context, 10, 0, "eventName", eventName);
	}

	public void reportEventValue(Context context, String eventName, String value) {
		EventRecorder.record(context, 301, 0, "eventName", eventName, "value", value);
	}

	public void reportEventParams(Context context, String eventName, HashMap<String, String> params) {
		EventRecorder.record(context, 22, PARAMS, "eventName", eventName, "action", "params", "params", new JSONObject(params));
	}

	/**
	 * Takes the agent's current context instead of a parameter; beginning the same name again
	 * overwrites its start time.
	 */
	public void beginEvent(String eventName) {
		begun.put(eventName, System.currentTimeMillis());
		EventRecorder.record(GATAAgent.getCurrentContext(), 22, BEGIN, "eventName", eventName, "action", "begin");
	}

	public void endEvent(Context context, String eventName, HashMap<String, String> params) {
		Long beginTime = begun.remove(eventName);
		// A name never begun, or already ended, gives -1; begun at 1000 ms and ended at 4500 ms
		// gives 3500.
		long duration = beginTime == null ? -1L : System.currentTimeMillis() - beginTime;
		EventRecorder.record(context, 22, END, "eventName", eventName, "action", "end", "params", new JSONObject(params), "duration", duration);
	}
}
