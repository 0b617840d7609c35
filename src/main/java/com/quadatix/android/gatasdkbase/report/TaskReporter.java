/*
 * Records a task begun (4) with its id and kind number and a task completed (5) with its id, info
 * and the result's enum name, both as identifier 0 rows.
 */
package com.quadatix.android.gatasdkbase.report;

import android.content.Context;

import com.quadatix.android.gatasdkbase.GATAConstant;

/**
 * Task begun (4) and completed (5).
 */
public class TaskReporter {

	public void reportBegin(Context context, String taskId, int taskType) {
		EventRecorder.record(context, 4, 0, "taskId", taskId, "taskType", taskType);
	}

	public void reportComplete(Context context, String taskId, String taskInfo, GATAConstant.GATAResult result) {
		EventRecorder.record(context, 5, 0, "taskId", taskId, "taskInfo", taskInfo, "result", result.name());
	}
}
