/*
 * Handler that reacts only to what 1, opening the login center on the looper it was given. It
 * reads the listener from GaeaGameLogin when the message is handled, not when it was sent.
 */
package com.welbetec.gaeagame.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 登录界面的主线程消息: what 1 打开登录中心 (obj 为游戏的 Activity), 回调取 GaeaGameLogin 保存的 listener
 */
public class GaeaGameLoginHandler extends Handler {

    public GaeaGameLoginHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            // msg.obj must be a Context, or this cast throws ClassCastException.
            GaeaGameLoginCenter.gaeaLoginCenter((Context) msg.obj, GaeaGameLogin.getInstance().iGaeaLoginCenterListener, false);
        }
    }
}
