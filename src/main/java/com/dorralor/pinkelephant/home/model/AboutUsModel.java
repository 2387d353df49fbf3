/*
 * Read-only holder of the about-us response: one result object carrying a logo string and a
 * version string, exposed through getters only.
 */
package com.dorralor.pinkelephant.home.model;

/**
 * 关于我们 aboutUs 的返回
 */
public class AboutUsModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String logo;
        private String version;

        public String getLogo() {
            return logo;
        }

        public String getVersion() {
            return version;
        }
    }
}
