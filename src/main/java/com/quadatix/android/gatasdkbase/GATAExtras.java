/*
 * Deprecated static calls that report game tasks, virtual currency changes and item purchases,
 * gains and uses. Every method follows the same path. It runs GATAAgent.whetherInit, checks its
 * arguments and throws to the caller on a bad value, then passes the context stored by GATAAgent
 * to a new reporter object. Failures inside the reporter are caught, so they never reach the
 * caller.
 */
package com.quadatix.android.gatasdkbase;

import android.text.TextUtils;

import com.quadatix.android.gatasdkbase.report.CurrencyReporter;
import com.quadatix.android.gatasdkbase.report.ItemReporter;
import com.quadatix.android.gatasdkbase.report.TaskReporter;
import com.quadatix.android.gatasdkbase.model.TaskType;
import com.quadatix.android.gatasdkbase.util.GATALogger;

public class GATAExtras {

	@Deprecated
	public static void onTaskBegin(String taskId, TaskType taskType) {
		GATAAgent.whetherInit();

		if (TextUtils.isEmpty(taskId))
			throw new NullPointerException("taskId is null");
		if (taskType == null)
			throw new NullPointerException("taskType is null");
		
		try {
			// The enum's ordinal is sent, so reordering the TaskType constants changes the number
			// reported. For example, the first constant is sent as 0.
			new TaskReporter().reportBegin(GATAAgent.getCurrentContext(), taskId, taskType.ordinal());
		} catch (Exception ex) {
            GATALogger.exception(ex);
		}
	}
	
	@Deprecated
	public static void onTaskBegin(String taskId, int taskType) {
		GATAAgent.whetherInit();
		
		if (TextUtils.isEmpty(taskId))
			throw new NullPointerException("taskId is null");
		
		try {
			new TaskReporter().reportBegin(GATAAgent.getCurrentContext(), taskId, taskType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Deprecated
	public static void onTaskComplete(String taskId, String taskInfo, int result) {
		GATAAgent.whetherInit();
		
		if (TextUtils.isEmpty(taskId))
			throw new NullPointerException("taskId is null");
		
		try {
			// A result of 0 maps to GATA_Succ, and any other value, such as 1 or -1, maps to
			// GATA_Fail. taskInfo is not checked and may be empty.
			new TaskReporter().reportComplete(GATAAgent.getCurrentContext(), taskId, taskInfo, (result == 0) ? GATAConstant.GATAResult.GATA_Succ : GATAConstant.GATAResult.GATA_Fail);
		} catch (Exception ex) {
            GATALogger.exception(ex);
		}
	}
	
	@Deprecated
	public static void gain(String reason, String coinType, long gain, long remain) {
		GATAAgent.whetherInit();

		if (TextUtils.isEmpty(reason))
			throw new NullPointerException("reason is null");
		if (TextUtils.isEmpty(coinType))
			throw new NullPointerException("coinType is null");
		if (gain < 0)
			throw new RuntimeException("gain non conforming conditions");
		if (remain < 0)
			throw new RuntimeException("left non conforming conditions");
		
		try {
			new CurrencyReporter().reportGain(GATAAgent.getCurrentContext(), reason, coinType, gain, remain);
		} catch (Exception ex) {
            GATALogger.exception(ex);
		}
	}
	
	@Deprecated
	public static void lost(String reason, String coinType, long lost, long remain) {
		GATAAgent.whetherInit();
		
		if (TextUtils.isEmpty(reason))
			throw new NullPointerException("reason is null");
		if (TextUtils.isEmpty(coinType))
			throw new NullPointerException("coinType is null");
		if (lost < 0)
			throw new RuntimeException("lost non conforming conditions");
		if (remain < 0)
			throw new RuntimeException("left non conforming conditions");
		
		try {
			new CurrencyReporter().reportLost(GATAAgent.getCurrentContext(), reason, coinType, lost, remain);
		} catch (Exception ex) {
            GATALogger.exception(ex);
		}
	}

	@Deprecated
	public static void purchaseItem(String itemId, String itemType, int itemCount, int paidNum, String paidType, String channelId, int cashCost) {
		GATAAgent.whetherInit();
		
		if (TextUtils.isEmpty(itemId))
			throw new NullPointerException("itemId is null");
		if (TextUtils.isEmpty(itemType))
			throw new NullPointerException("itemType is null");
		if (TextUtils.isEmpty(paidType))
			throw new NullPointerException("currencyType is null");
		if (itemCount < 0)
			throw new RuntimeException("itemCount non conforming conditions");
		if (paidNum < 0)
			throw new RuntimeException("virtualCurrency non conforming conditions");
		
		try {
			new ItemReporter().reportPurchase(GATAAgent.getCurrentContext(), itemId, itemType, itemCount, paidNum, paidType, channelId, cashCost);
		} catch (Exception ex) {
            GATALogger.exception(ex);
		}
	}
	
	@Deprecated
	public static void getItem(String itemId, String itemType, int itemCount, String channelId, int cashCost) {
		GATAAgent.whetherInit();
		
		if (TextUtils.isEmpty(itemId))
			throw new NullPointerException("itemId is null");
		if (TextUtils.isEmpty(itemType))
			throw new NullPointerException("itemType is null");
		if (itemCount < 0)
			throw new RuntimeException("itemCount non conforming conditions");
		
		try {
			new ItemReporter().reportGet(GATAAgent.getCurrentContext(), itemId, itemType, itemCount, channelId, cashCost);
		} catch (Exception ex) {
            GATALogger.exception(ex);
		}
	}
	
	@Deprecated
	public static void consumeItem(String itemId, String itemType, int itemCount, String channelId, int cashCost) {
		GATAAgent.whetherInit();
		
		if (TextUtils.isEmpty(itemId))
			throw new NullPointerException("itemId is null");
		if (TextUtils.isEmpty(itemType))
			throw new NullPointerException("itemType is null");
		if (itemCount < 0)
			throw new RuntimeException("itemCount non conforming conditions");
		
		try {
			new ItemReporter().reportConsume(GATAAgent.getCurrentContext(), itemId, itemType, itemCount, channelId, cashCost);
		} catch (Exception ex) {
            GATALogger.exception(ex);
		}
	}
}
