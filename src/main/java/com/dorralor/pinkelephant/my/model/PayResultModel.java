package com.dorralor.pinkelephant.my.model;

/**
 * 支付宝下单 partyPay 的返回，result 为支付宝订单信息
 */
public class PayResultModel {

    private String result;

    public String getResult() {
        return result;
    }
}
