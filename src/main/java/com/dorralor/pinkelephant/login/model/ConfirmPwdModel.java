/*
 * Response of the reset-password verification-code check, wrapping one result whose only value is
 * an identifier string read through getIdCode.
 */
package com.dorralor.pinkelephant.login.model;

/**
 * 重置密码验证码校验 resetPasswordVerifyCode 的返回
 */
public class ConfirmPwdModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String idCode;//唯一标识码，重置密码时带上

        public String getIdCode() {
            return idCode;
        }
    }
}
