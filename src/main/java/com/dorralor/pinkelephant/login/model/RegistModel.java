/*
 * Registration response: result holds the new user's id and a token, both strings that stay null
 * when the response leaves them out.
 */
package com.dorralor.pinkelephant.login.model;

/**
 * 注册接口 register 的返回
 */
public class RegistModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String userId;
        private String token;

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }
    }
}
