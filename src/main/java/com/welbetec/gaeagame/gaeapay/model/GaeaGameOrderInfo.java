/*
 * Plain holder for one order: the Gaea order number, product, amount and currency as strings, a
 * pass-through value, and the channel's transaction number and signature data. payExt, transNo and
 * paySignData have setters but no getters in this class.
 */
package com.welbetec.gaeagame.gaeapay.model;

/**
 * 一笔渠道订单: Gaea 订单号, 商品, 金额和币种 (商品详情), 完成后的渠道订单号和签名数据
 */
public class GaeaGameOrderInfo {
    private String gaeaOrderNo;
    private String productId;
    /**
     * The amount is held as a String; no numeric parsing or validation happens here.
     */
    private String pay_amount;
    /**
     * The currency is also kept as free text, with no check against a code list.
     */
    private String pay_currency;
    private String payExt;
    private String transNo;
    private String paySignData;

    public String getGaeaOrderNo() {
        return gaeaOrderNo;
    }

    public void setGaeaOrderNo(String gaeaOrderNo) {
        this.gaeaOrderNo = gaeaOrderNo;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(String pay_amount) {
        this.pay_amount = pay_amount;
    }

    public String getPay_currency() {
        return pay_currency;
    }

    public void setPay_currency(String pay_currency) {
        this.pay_currency = pay_currency;
    }

    public void setPayExt(String payExt) {
        this.payExt = payExt;
    }

    /** 渠道订单号 */
    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    /** 渠道返回的签名数据 */
    public void setPaySignData(String paySignData) {
        this.paySignData = paySignData;
    }
}
