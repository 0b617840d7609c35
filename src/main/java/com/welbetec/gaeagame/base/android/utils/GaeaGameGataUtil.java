/*
 * Asks the GATA agent to check network reachability of the passport host. The call is skipped
 * while the agent is not initialized.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.net.Uri;

import com.quadatix.android.gatasdkbase.GATAAgent;
import com.welbetec.gaeagame.base.android.constant.GameURL;

import java.util.Collections;

public class GaeaGameGataUtil {
    /**
     * 初始化多次失败后: GATA 已初始化时, 让它检查到 passport 服务器的网络
     */
    public static void checkNetworkStatus() {
        if (!GATAAgent.isInitialized()) return;
        try {
            // Only the host part of PASSPORT_HOST is passed. Any exception from parsing or from
            // the check is logged and swallowed.
            GATAAgent.checkNetworkStatus(Collections.singletonList(Uri.parse(GameURL.PASSPORT_HOST).getHost()));
        } catch (Exception e) {
            GaeaGameExceptionUtil.handle(e);
        }
    }
}
