/*
 * Plain holder for the values a game passes in for one purchase. GaeaGamePayManager copies each
 * String field here into the create-order request unchanged. Every field stays null until it is
 * set.
 */
package com.welbetec.gaeagame.gaeapay.model;

/**
 * 游戏传入的支付信息: 区服, 角色, 游戏订单号, 商品, 透传参数, 支付渠道
 */
public class GaeaGamePayInfo {
    private String serverId;
    private String roleId;
    /**
     * The level is a String, so it goes into the request map without conversion.
     */
    private String roleLevel;
    private String gameOrderNo;
    private String productId;
    private String payExt;
    private String payChannel;
    /**
     * A boxed Integer, so it stays null until setPayChannelId is called; this class has no getter
     * for it.
     */
    private Integer payChannelId;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getGameOrderNo() {
        return gameOrderNo;
    }

    public void setGameOrderNo(String gameOrderNo) {
        this.gameOrderNo = gameOrderNo;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPayExt() {
        return payExt;
    }

    public void setPayExt(String payExt) {
        this.payExt = payExt;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    /** bluepay 子渠道 id */
    public void setPayChannelId(Integer payChannelId) {
        this.payChannelId = payChannelId;
    }
}
