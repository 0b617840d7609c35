/*
 * Base for the pay channels started by GaeaGamePay: it holds the activity weakly along with the
 * channel name. finish closes a purchase by dismissing the progress dialog, closing a
 * GaeaGamePurchaseActivity unless cancelled, and reporting the status once to
 * GaeaGamePay.gaeaPayListener. The other methods only log, and their signatures match the
 * constructor and methods GaeaGamePay looks up by reflection.
 */
package com.welbetec.gaeagame.gaeapay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.constant.GaeaCbConstant;
import com.welbetec.gaeagame.gaeapay.model.GaeaGamePayInfo;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.lang.ref.WeakReference;

public class GaeaGamePayBase {
    private static final String TAG = "GaeaGamePayBase";
    /**
     * Held weakly so this object does not keep the activity alive; once it is collected, get()
     * returns null and finish skips closing it.
     */
    public WeakReference<Activity> mActivity;
    protected String mPayChannel;

    public GaeaGamePayBase(Activity mActivity, String payChannel) {
        this.mActivity = new WeakReference(mActivity);
        this.mPayChannel = payChannel;
    }

    public void finish(int statusCode, String message) {
        try {
            GaeaLog.e(TAG, this.mPayChannel + "pay finish, code: " + statusCode + ", message: " + message);
            GaeaGameUtil.dismissProgressDialog();
            // Cancel leaves the purchase activity open; success, error and every other code close
            // it when the current activity's class name contains GaeaGamePurchaseActivity.
            if (!(this.mActivity.get() == null || !this.mActivity.get().getClass().getName().contains("GaeaGamePurchaseActivity") || statusCode == GaeaCbConstant.PAY_CANCEL_CODE)) {
                this.mActivity.get().finish();
            }
            if (GaeaGamePay.gaeaPayListener != null) {
                switch (statusCode) {
                    case GaeaCbConstant.PAY_SUCCESS_CODE:
                        GaeaLog.e(TAG, this.mPayChannel + "pay success.");
                        GaeaGamePay.gaeaPayListener.onSuccess(message);
                        break;
                    case GaeaCbConstant.PAY_ERROR_CODE:
                        GaeaLog.e(TAG, this.mPayChannel + "pay error.");
                        GaeaGamePay.gaeaPayListener.onError(statusCode, message);
                        break;
                    case GaeaCbConstant.PAY_CANCEL_CODE:
                        GaeaLog.e(TAG, this.mPayChannel + "pay cancel.");
                        GaeaGamePay.gaeaPayListener.onCancel(message);
                        break;
                    // Codes other than success, error and cancel are reported as errors with the
                    // code unchanged.
                    default:
                        GaeaLog.e(TAG, this.mPayChannel + "pay other code.");
                        GaeaGamePay.gaeaPayListener.onError(statusCode, message);
                        break;
                }
                // Clearing the listener makes a second finish for the same purchase report
                // nothing.
                GaeaGamePay.gaeaPayListener = null;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    public void onActivityResult(Context mContext, int requestCode, int resultCode, Intent data) {
        GaeaLog.e(TAG, this.mPayChannel + " pay onActivityResult. requestCode: " + requestCode + ", resultCode: " + resultCode);
    }

    public void startPurCharse(GaeaGamePayInfo gameOrderInfo) {
        GaeaLog.e(TAG, this.mPayChannel + " pay startPurCharse.开始支付");
    }

    public void startReplacementOrders() {
        GaeaLog.e(TAG, this.mPayChannel + " pay startReplacementOrders.开始补单");
    }
}
