/*
 * Member prepayment response wrapping one order-number string, null when absent.
 */
package com.dorralor.pinkelephant.my.model;

/**
 * 会员预支付 memberPrepaymentShow 的返回
 */
public class MemberPrepayModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String orderNumber;//订单编号

        public String getOrderNumber() {
            return orderNumber;
        }
    }
}
