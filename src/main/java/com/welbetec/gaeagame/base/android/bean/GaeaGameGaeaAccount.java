package com.welbetec.gaeagame.base.android.bean;

/**
 * 本机保存的一个登录帐号 (GaeaGameDBDao)
 */
public class GaeaGameGaeaAccount {
    private final String type;

    public GaeaGameGaeaAccount(String type) {
        this.type = type;
    }

    /** 登录类型: gaea, guest, google, facebook, twitter */
    public String getType() {
        return type;
    }
}
