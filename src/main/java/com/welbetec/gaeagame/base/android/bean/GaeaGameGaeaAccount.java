package com.welbetec.gaeagame.base.android.bean;

/**
 * 本机保存的一个登录帐号 (GaeaGameDBDao)
 */
public class GaeaGameGaeaAccount {
    /**
     * One row read back by selectGaeaAccounts. type and name come from NOT NULL columns and are
     * never null; account and pwd may be null.
     */
    private final String type;
    private final String account;
    private final String name;
    private final String pwd;

    public GaeaGameGaeaAccount(String type, String account, String name, String pwd) {
        this.type = type;
        this.account = account;
        this.name = name;
        this.pwd = pwd;
    }

    /** 登录类型: gaea, guest, google, facebook, twitter */
    public String getType() {
        return type;
    }

    /** 显示的帐号 (Gaea 用户名, 游客 + guid, 或第三方昵称) */
    public String getAccount() {
        return account;
    }

    /** 登录用的用户名 (Gaea 用户名, 设备 id 或第三方 id) */
    public String getName() {
        return name;
    }

    /** Gaea 帐号的密码, 快速登录时为当时的 token */
    public String getPwd() {
        return pwd;
    }
}
