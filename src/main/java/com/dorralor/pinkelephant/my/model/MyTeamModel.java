/*
 * Team statistics response: total, direct and indirect member counts as boxed Integers, so each
 * may be null and needs a check before unboxing or arithmetic.
 */
package com.dorralor.pinkelephant.my.model;

/**
 * 用户团队数据统计 getUserTeamData 的返回
 */
public class MyTeamModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private Integer allTeamNum;//团队总人数
        private Integer directTeamNum;//直推人数
        private Integer indirectTeamNum;//间推人数

        public Integer getAllTeamNum() {
            return allTeamNum;
        }

        public Integer getDirectTeamNum() {
            return directTeamNum;
        }

        public Integer getIndirectTeamNum() {
            return indirectTeamNum;
        }
    }
}
