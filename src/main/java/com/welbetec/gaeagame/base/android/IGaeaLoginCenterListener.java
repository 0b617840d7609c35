/*
 * An abstract class rather than an interface, so loginPartFail can have a default body. Subclasses
 * override it to do more than log.
 */
package com.welbetec.gaeagame.base.android;

import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * 登录回调; 只需实现 onSuccess, 登录中途退出 (loginPartFail) 默认只记日志
 */
public abstract class IGaeaLoginCenterListener {
    public abstract void onSuccess(String loginType, String uid, String data);

    public void loginPartFail(String message) {
        GaeaLog.i("IGaeaLoginCenterListener", "loginPartFail: " + message);
    }
}
