package com.quadatix.android.gatasdkbase.model;

/**
 * Kinds of game task. GATAExtras reports a task's kind as its ordinal.
 */
public enum TaskType {
	/**
	 * The order is reported: MAIN is 0 and GUIDE is 3, so reordering or inserting a kind changes
	 * the numbers sent.
	 */
	MAIN, BRANCH, DAILY, GUIDE
}
