/*
 * Membership plan price response: result holds current and original prices for three plans (month,
 * season and lifelong) as int fields.
 */
package com.dorralor.pinkelephant.my.model;

/**
 * 会员套餐价格 getMemberSetMeal 的返回
 */
public class MemberSetMealModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * Prices are primitive ints, so a price left out of the response reads as 0 and cannot be
         * told apart from a real zero price.
         */
        private int monthNow;//月卡现价
        private int monthOriginal;//月卡原价
        private int seasonNow;//季卡现价
        private int seasonOriginal;//季卡原价
        private int lifelongNow;//终身卡现价
        private int lifelongOriginal;//终身卡原价

        public int getMonthNow() {
            return monthNow;
        }

        public int getMonthOriginal() {
            return monthOriginal;
        }

        public int getSeasonNow() {
            return seasonNow;
        }

        public int getSeasonOriginal() {
            return seasonOriginal;
        }

        public int getLifelongNow() {
            return lifelongNow;
        }

        public int getLifelongOriginal() {
            return lifelongOriginal;
        }
    }
}
