/*
 * Records currency gained as data type 13 and lost as 14, identifier 0, each with reason, currency
 * type, the changed amount under "amount" and the balance left.
 */
package com.quadatix.android.gatasdkbase.report;

import android.content.Context;

/**
 * Currency gained (13) and lost (14), with what is left.
 */
public class CurrencyReporter {

	public void reportGain(Context context, String reason, String coinType, long gain, long remain) {
		EventRecorder.record(context, 13, 0, "reason", reason, "coinType", coinType, "amount", gain, "remain", remain);
	}

	public void reportLost(Context context, String reason, String coinType, long lost, long remain) {
		EventRecorder.record(context, 14, 0, "reason", reason, "coinType", coinType, "amount", lost, "remain", remain);
	}
}
