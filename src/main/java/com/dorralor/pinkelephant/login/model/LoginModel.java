/*
 * Login response: result holds the session token and a nested user record. The record carries
 * identity fields (id, account, nickname, merchant id and avatar), two point balances, a money
 * balance and the balance password. The numeric fields are boxed Integer and Double, so a value
 * the response leaves out reads as null and must be checked before unboxing or arithmetic.
 */
package com.dorralor.pinkelephant.login.model;

/**
 * 登录接口 loginP 的返回
 */
public class LoginModel {

    private ResultDTO result;

    public ResultDTO getResult() {
        return result;
    }

    public static class ResultDTO {
        private String token;
        private UserMessageDTO userMessage;

        public String getToken() {
            return token;
        }

        public UserMessageDTO getUserMessage() {
            return userMessage;
        }

        /**
         * Every getter of the nested user record returns the raw field with no defaulting, so
         * callers decide what to show when a value is null.
         */
        public static class UserMessageDTO {
            private String id;
            private String account;
            private String nickname;
            private String merchantId;
            private String avatar;
            private Integer goldIntegral;//金云豆
            private Integer silverIntegral;//银云豆
            private Double balance;//余额
            private String balancePassword;//余额密码

            public String getId() {
                return id;
            }

            public String getAccount() {
                return account;
            }

            public String getNickname() {
                return nickname;
            }

            public String getMerchantId() {
                return merchantId;
            }

            public String getAvatar() {
                return avatar;
            }

            public Integer getGoldIntegral() {
                return goldIntegral;
            }

            public Integer getSilverIntegral() {
                return silverIntegral;
            }

            public Double getBalance() {
                return balance;
            }

            public String getBalancePassword() {
                return balancePassword;
            }
        }
    }
}
