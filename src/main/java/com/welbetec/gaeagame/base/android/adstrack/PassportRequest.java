/*
 * Starts SDK initialization by building the game id, language and platform parameters, signing
 * them with signParam and posting them through GaeaGameNetUtils. The reply reaches the caller's
 * listener only through PassportRequestListener.
 */
package com.welbetec.gaeagame.base.android.adstrack;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.IGaeaInitCallbackListener;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 初始化请求: 把游戏 id 和语言发到 passport 的 api/app-init, 应答交给 PassportRequestListener
 */
public class PassportRequest {
    /** 网络失败的次数, PassportRequestListener 据此重试; GaeaGame.init 时清零 */
    public static final AtomicInteger initFailures = new AtomicInteger(0);

    public static void init(IGaeaInitCallbackListener listener) {
        // The order of keys here does not affect the sign, because signParam copies the map into
        // its own sorted TreeMap.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("gameId", GaeaConfig.getGameID());
        params.put("language", GaeaConfig.getLanguage());
        params.put("platform", "android");
        GaeaLog.d("PassportRequest", "init " + GameURL.getInitURL());
        // Returns at once. The request runs on a background thread and PassportRequestListener is
        // called on the main thread.
        GaeaGameNetUtils.asyncRequest(GameURL.getInitURL(), GaeaGameNetUtils.signParam(params), "POST", new PassportRequestListener(listener));
    }
}
