/*
 * Customer-service response: result holds three strings, a QR-code image reference, a phone number
 * and a WeChat id, each null when absent.
 */
package com.dorralor.pinkelephant.my.model;

/**
 * 客服中心 service 的返回
 */
public class ServiceCenterModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String code;//微信二维码图片
        private String tel;//客服电话
        private String wx;//微信号

        public String getCode() {
            return code;
        }

        public String getTel() {
            return tel;
        }

        public String getWx() {
            return wx;
        }
    }
}
