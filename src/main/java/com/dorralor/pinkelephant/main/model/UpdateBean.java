/*
 * Version-check response: success and code describe the call, and result carries version,
 * versionName and url plus hotVersion and hotUrl. Every version value is a string exactly as
 * returned, so any ordering comparison needs parsing by the caller.
 */
package com.dorralor.pinkelephant.main.model;

/**
 * 版本检查 user/login/update/inspection 的返回
 */
public class UpdateBean {

    /**
     * Primitive status fields read false and 0 when the response leaves them out.
     */
    private boolean success;
    private int code;
    private ResultBean result;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String version;
        private String versionName;
        private String url;
        private String hotVersion;
        private String hotUrl;

        public String getVersion() {
            return version;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getUrl() {
            return url;
        }

        public String getHotVersion() {
            return hotVersion;
        }

        public String getHotUrl() {
            return hotUrl;
        }
    }
}
