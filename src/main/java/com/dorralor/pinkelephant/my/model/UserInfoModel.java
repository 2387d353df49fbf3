/*
 * User-profile response covering identity, membership, earnings, team size, growth progress and
 * referrer. The wrapper and its result are Serializable, so the whole profile can be written with
 * Java serialization as one object. Primitive fields (role, the three earnings amounts and
 * isOrderAddress) read 0 when absent, while the boxed Integer fields read null.
 */
package com.dorralor.pinkelephant.my.model;

import java.io.Serializable;

/**
 * 用户信息 refreshUserMessage 的返回，可通过 Intent 传递
 */
public class UserInfoModel implements Serializable {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean implements Serializable {
        private String recommendId;//推荐id
        private String prCodeUrl;//推广二维码
        private String avatar;
        private String nickname;
        /**
         * Role is a primitive int, so a missing value reads as 0, the same as the first listed
         * role.
         */
        private int role;//0 普通会员 1 终身会员 2 播主 3 超级播主 4 超级渠道
        /**
         * isMember is boxed, so besides 0 and 1 it can be null; compare with equals or check for
         * null before unboxing.
         */
        private Integer isMember;//是否是会员 0--否 1--是
        private String expirationTime;//会员到期时间
        private String balancePassword;//余额支付密码
        private double allEarnings;//总收益
        private double withdrawMoney;//可提现
        private double todayEarnings;//今日收益
        private Integer allTeamNum;//团队总人数
        private Integer directTeamNum;//直属团队人数
        private Integer memberRank;//等级
        private String epWeight;
        /**
         * fullValue is the cap for growthValue; both may be null, and a fullValue of 0 cannot be a
         * divisor, while growthValue 30 of fullValue 100 gives 30 percent.
         */
        private Integer fullValue;//成长值上限
        private Integer growthValue;//成长值
        private String upUserNickName;//推荐人
        private int isOrderAddress;//开通会员是否需要填写收货地址

        public String getRecommendId() {
            return recommendId;
        }

        public String getPrCodeUrl() {
            return prCodeUrl;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public int getRole() {
            return role;
        }

        public Integer getIsMember() {
            return isMember;
        }

        public String getExpirationTime() {
            return expirationTime;
        }

        public String getBalancePassword() {
            return balancePassword;
        }

        public double getAllEarnings() {
            return allEarnings;
        }

        public double getWithdrawMoney() {
            return withdrawMoney;
        }

        public double getTodayEarnings() {
            return todayEarnings;
        }

        public Integer getAllTeamNum() {
            return allTeamNum;
        }

        public Integer getDirectTeamNum() {
            return directTeamNum;
        }

        public Integer getMemberRank() {
            return memberRank;
        }

        public String getEpWeight() {
            return epWeight;
        }

        public Integer getFullValue() {
            return fullValue;
        }

        public Integer getGrowthValue() {
            return growthValue;
        }

        public String getUpUserNickName() {
            return upUserNickName;
        }

        public int getIsOrderAddress() {
            return isOrderAddress;
        }
    }
}
