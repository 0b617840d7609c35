/*
 * Keeps one lazily built login entry point that holds the game's login listener and a handler
 * bound to the main looper. showGaeaLoginCenter stores the listener, then queues a message with
 * what 1 and the caller's context for that handler, so the request is handled on the main thread
 * whichever thread calls it. The login center's grid item clicks read the stored listener back.
 * gaeaSDKonDestory tears down the static dialogs and views held by the other login classes, drops
 * the listener and clears any queued messages.
 */
package com.welbetec.gaeagame.login;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

public class GaeaGameLogin {
    private static final String TAG = GaeaGameLogin.class.getSimpleName();
    /**
     * Public so the login center's grid clicks can read it; replaced on every showGaeaLoginCenter
     * call and set to null on destroy, so a click after teardown passes null on.
     */
    public IGaeaLoginCenterListener iGaeaLoginCenterListener;
    private GaeaGameLoginHandler loginHandler;

    private GaeaGameLogin() {
        init();
    }

    /**
     * Holder idiom: INSTANCE is created, and init runs, on the first getInstance call, and JVM
     * class initialisation makes that creation happen once.
     */
    private static class GaeaGameLoginHolder {
        private static final GaeaGameLogin INSTANCE = new GaeaGameLogin();
    }

    public static final GaeaGameLogin getInstance() {
        return GaeaGameLoginHolder.INSTANCE;
    }

    public void gaeaLoginCenterLogout(Context context) {
        GaeaGameLogout.logout(context);
    }

    public void gaeaSDKonDestory(Context context) {
        // One try covers every step, so the first exception is logged and the remaining cleanup
        // steps are skipped.
        try {
            if (GaeaGameLoginCenter.dialogLoginCenter != null) {
                GaeaLog.i("Dialog diss", "GaeaGameGaeaLoginCenter");
                GaeaGameLoginCenter.dialogLoginCenter.dismiss();
                GaeaGameLoginCenter.dialogLoginCenter = null;
            }
            if (GaeaGameLoginRegist.getInstance().dialogLoginCenter != null) {
                GaeaLog.i("Dialog diss", "GaeaGameLoginRegist");
                GaeaGameLoginRegist.getInstance().dialogLoginCenter.dismiss();
                GaeaGameLoginRegist.getInstance().dialogLoginCenter = null;
            }
            if (GaeaGameLoginRegist.getInstance().dialogLoginCenter != null) {
                GaeaLog.i("Dialog diss", "GaeaGameLoginRegist");
                GaeaGameLoginRegist.getInstance().dialogLoginCenter.dismiss();
                GaeaGameLoginRegist.getInstance().dialogLoginCenter = null;
            }
            if (GaeaGameUserAgreementPolicyDialog.getInstance().userAgreementDialog != null) {
                GaeaLog.i("Dialog diss", "GaeaGameUserAgreementPolicyDialog");
                GaeaGameUserAgreementPolicyDialog.getInstance().userAgreementDialog.dismiss();
                GaeaGameUserAgreementPolicyDialog.getInstance().userAgreementDialog = null;
            }
            if (GaeaGameLoginCenter.btnBack != null) {
                GaeaGameLoginCenter.btnBack = null;
            }
            if (GaeaGameLoginCenter.gv_logincenter != null) {
                GaeaGameLoginCenter.gv_logincenter.removeAllViewsInLayout();
                GaeaGameLoginCenter.gv_logincenter = null;
            }
            if (GaeaGameLoginCenter.loginIconGvAdapter != null) {
                GaeaGameLoginCenter.loginIconGvAdapter = null;
            }
            GaeaGameLoginCenterTwice.getInstance().onDestroy();
            if (GaeaGameAccountLoginManager.iNeedDismissDialog != null) {
                GaeaGameAccountLoginManager.iNeedDismissDialog.dismiss();
                GaeaGameAccountLoginManager.iNeedDismissDialog = null;
            }
            if (iGaeaLoginCenterListener != null) {
                iGaeaLoginCenterListener = null;
            }
            if (loginHandler != null) {
                // Passing null removes all pending messages, so a show request queued before
                // destroy is dropped; the handler itself is kept, so a later showGaeaLoginCenter
                // still works.
                loginHandler.removeCallbacksAndMessages(null);
            }

        } catch (Exception e) {
            GaeaLog.e(TAG, e.toString());
        }
    }


    public void init() {
        if (loginHandler == null)
            loginHandler = new GaeaGameLoginHandler(Looper.getMainLooper());
    }


    public void showGaeaLoginCenter(Context context, IGaeaLoginCenterListener iLoginCallback) {
        this.iGaeaLoginCenterListener = iLoginCallback;
        Message msg = new Message();
        msg.what = 1;
        msg.obj = context;
        loginHandler.sendMessage(msg);
    }

}
