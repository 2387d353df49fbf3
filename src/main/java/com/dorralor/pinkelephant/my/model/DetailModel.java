/*
 * Balance-detail list response: each entry holds amount, type, time and source account as strings,
 * kept as returned, so parsing and formatting money and dates falls to the display code.
 */
package com.dorralor.pinkelephant.my.model;

import java.util.List;

/**
 * 余额明细 getBalanceDetailList 的返回
 */
public class DetailModel {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String money;//变动金额
        private String detailType;//类型
        private String createTime;//时间
        private String source;//来源账号

        public String getMoney() {
            return money;
        }

        public String getDetailType() {
            return detailType;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getSource() {
            return source;
        }
    }
}
