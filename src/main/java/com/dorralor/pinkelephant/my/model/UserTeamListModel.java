/*
 * One page of team members: total counts the records across all pages, while records holds this
 * page's entries. Each record carries avatar, nickname, phone account, registration time,
 * contribution, invite count and role.
 */
package com.dorralor.pinkelephant.my.model;

import java.util.List;

/**
 * 团队成员分页列表 getUserTeamList 的返回
 */
public class UserTeamListModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * Comparing total with the records loaded so far tells whether more remain, for example
         * total 25 with 20 loaded leaves 5 to fetch.
         */
        private int total;//总条数
        private List<RecordsBean> records;

        public int getTotal() {
            return total;
        }

        public List<RecordsBean> getRecords() {
            return records;
        }

        public static class RecordsBean {
            private String avatar;
            private String nickName;
            private String account;//手机号
            private String createTime;//注册时间
            /**
             * contributionValue and inviteNum are boxed and can be null, while role is a primitive
             * int that reads 0 when absent.
             */
            private Double contributionValue;//贡献值
            private Integer inviteNum;//邀请人数
            private int role;//0 普通用户 1 终身会员 2 播主 3 超级播主 4 超级渠道

            public String getAvatar() {
                return avatar;
            }

            public String getNickName() {
                return nickName;
            }

            public String getAccount() {
                return account;
            }

            public String getCreateTime() {
                return createTime;
            }

            public Double getContributionValue() {
                return contributionValue;
            }

            public Integer getInviteNum() {
                return inviteNum;
            }

            public int getRole() {
                return role;
            }
        }
    }
}
