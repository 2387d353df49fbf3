/*
 * Earnings statistics response: total, today's, yesterday's and recent earnings as boxed Double
 * values. A missing figure is null rather than 0, so unboxing it directly, for example adding it
 * to a double, throws NullPointerException.
 */
package com.dorralor.pinkelephant.my.model;

/**
 * 用户收益统计 getUserEarnings 的返回
 */
public class ProfitModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private Double allEarnings;//总收益
        private Double todayEarnings;//今日收益
        private Double yesterdayEarnings;//昨日收益
        private Double recentlyEarnings;//近期收益

        public Double getAllEarnings() {
            return allEarnings;
        }

        public Double getTodayEarnings() {
            return todayEarnings;
        }

        public Double getYesterdayEarnings() {
            return yesterdayEarnings;
        }

        public Double getRecentlyEarnings() {
            return recentlyEarnings;
        }
    }
}
