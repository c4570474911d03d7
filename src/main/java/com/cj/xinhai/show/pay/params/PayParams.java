/*
 * Serializable holder of order and screen settings, so the host can pass it to PayCoreActivity as
 * the PAY_PARAMS Intent extra. The accessors only get and set, with no checks and no defaults
 * beyond Java's zero, false and null.
 */
package com.cj.xinhai.show.pay.params;

import java.io.Serializable;

/**
 * 支付参数，由宿主传入
 */
public class PayParams implements Serializable {

    /**
     * The example and the tests set it equal to totoalFee, and the PayStats test expects it to be
     * logged as money.
     */
    private int payMoney;
    /**
     * Sent as total_fee in order requests. The tests expect 60 to go out as 60 for Alipay and as
     * 6000 for both WeChat handlers, and a 0 to be refused with a toast before any order is made.
     */
    private int totoalFee;
    /**
     * The PayStats test expects a value of 3 here to be logged under the WeChat pay name.
     */
    private int payType;
    private int consumeType;
    private int uid;
    private String session_id;
    private int goods;
    private String order_titile;
    /**
     * May hold HTML, and the pay screen shows the text without the tags: <b>钻石月vip</b> 60元 is
     * shown as 钻石月vip 60元.
     */
    private String order_detail;
    private int orderFromType;
    private int orderMsgGroupId;
    private int orderRobotId;
    /**
     * A value of 0 hides the matching pay row; the tests show this for the WeChat switch, where 0
     * leaves R.id.rl_pay_wx GONE.
     */
    private int aliPaySwitch;
    private int weChatPaySwitch;
    /**
     * Chooses between PayConfig.aliTypeSdk and PayConfig.aliTypeH5; the tests expect the H5 value
     * to open a web page.
     */
    private int aliPayType;
    private int weChatPayType;
    /**
     * The number put into the mqqwpa chat link that the service view opens.
     */
    private String qq;
    /**
     * The tests set it true wherever they expect the QQ row and the service link to be shown.
     */
    private boolean switch2On;

    public int getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(int payMoney) {
        this.payMoney = payMoney;
    }

    public int getTotoalFee() {
        return totoalFee;
    }

    public void setTotoalFee(int totoalFee) {
        this.totoalFee = totoalFee;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getConsumeType() {
        return consumeType;
    }

    public void setConsumeType(int consumeType) {
        this.consumeType = consumeType;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public int getGoods() {
        return goods;
    }

    public void setGoods(int goods) {
        this.goods = goods;
    }

    public String getOrder_titile() {
        return order_titile;
    }

    public void setOrder_titile(String order_titile) {
        this.order_titile = order_titile;
    }

    public String getOrder_detail() {
        return order_detail;
    }

    public void setOrder_detail(String order_detail) {
        this.order_detail = order_detail;
    }

    public int getOrderFromType() {
        return orderFromType;
    }

    public void setOrderFromType(int orderFromType) {
        this.orderFromType = orderFromType;
    }

    public int getOrderMsgGroupId() {
        return orderMsgGroupId;
    }

    public void setOrderMsgGroupId(int orderMsgGroupId) {
        this.orderMsgGroupId = orderMsgGroupId;
    }

    public int getOrderRobotId() {
        return orderRobotId;
    }

    public void setOrderRobotId(int orderRobotId) {
        this.orderRobotId = orderRobotId;
    }

    public int getAliPaySwitch() {
        return aliPaySwitch;
    }

    public void setAliPaySwitch(int aliPaySwitch) {
        this.aliPaySwitch = aliPaySwitch;
    }

    public int getWeChatPaySwitch() {
        return weChatPaySwitch;
    }

    public void setWeChatPaySwitch(int weChatPaySwitch) {
        this.weChatPaySwitch = weChatPaySwitch;
    }

    public int getAliPayType() {
        return aliPayType;
    }

    public void setAliPayType(int aliPayType) {
        this.aliPayType = aliPayType;
    }

    public int getWeChatPayType() {
        return weChatPayType;
    }

    public void setWeChatPayType(int weChatPayType) {
        this.weChatPayType = weChatPayType;
    }

    public String getQQ() {
        return qq;
    }

    public void setQQ(String qq) {
        this.qq = qq;
    }

    public boolean isSwitch2On() {
        return switch2On;
    }

    public void setSwitch2On(boolean switch2On) {
        this.switch2On = switch2On;
    }
}
