/*
 * Mutable request bean with five string fields. All start as null and are set one at a time, as
 * dataToUser does for name and type.
 */
package com.welbetec.gaeagame.base.gaeagameaccount.dao;

/**
 * 登录请求的帐号: 类型, 用户名 (第三方登录时为第三方 id), 昵称, 密码, 用户 id
 */
public class GaeaUserEntityRq {
    private String type;
    private String name;
    private String nick_name;
    private String pwd;
    private String user_id;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getUser_id() {
        return user_id;
    }
}
