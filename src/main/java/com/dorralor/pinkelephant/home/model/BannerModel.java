/*
 * Banner list response: result is a list of entries, each holding one banner string, and stays
 * null if the response omits it.
 */
package com.dorralor.pinkelephant.home.model;

import java.util.List;

/**
 * 轮播图 getBannerList 的返回
 */
public class BannerModel {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String banner;

        public String getBanner() {
            return banner;
        }
    }
}
