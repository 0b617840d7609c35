/*
 * Records items purchased (16), got (17) and consumed (18) as identifier 0 rows; each carries item
 * id, type, count, channel and cash cost, and a purchase also carries the amount paid and what it
 * was paid in.
 */
package com.quadatix.android.gatasdkbase.report;

import android.content.Context;

/**
 * Items purchased (16), got (17) and consumed (18).
 */
public class ItemReporter {

	public void reportPurchase(Context context, String itemId, String itemType, int itemCount, int paidNum, String paidType, String channelId, int cashCost) {
		// A null text argument leaves its key out of the event, since JSONObject.put with a null
		// value removes the key.
		EventRecorder.record(context, 16, 0, "itemId", itemId, "itemType", itemType, "itemCount", itemCount,
				"paidNum", paidNum, "paidType", paidType, "channelId", channelId, "cashCost", cashCost);
	}

	public void reportGet(Context context, String itemId, String itemType, int itemCount, String channelId, int cashCost) {
		EventRecorder.record(context, 17, 0, "itemId", itemId, "itemType", itemType, "itemCount", itemCount, "channelId", channelId, "cashCost", cashCost);
	}

	public void reportConsume(Context context, String itemId, String itemType, int itemCount, String channelId, int cashCost) {
		EventRecorder.record(context, 18, 0, "itemId", itemId, "itemType", itemType, "itemCount", itemCount, "channelId", channelId, "cashCost", cashCost);
	}
}
