/*
 * Response for the user's scripts: a list of entries, each with id, title, content, a second
 * content string, creation time, word count and seconds. Both the wrapper and its entries
 * implement Serializable, so they can be written with Java serialization, for example as an Intent
 * extra. setResult lets a caller replace the whole list.
 */
package com.dorralor.pinkelephant.home.model;

import java.io.Serializable;
import java.util.List;

/**
 * 我的台本 selectMyText 的返回
 */
public class MyTextModel implements Serializable {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean implements Serializable {
        private String id;
        private String title;
        private String content;
        private String contentStr;
        private String createTime;
        private int wordNum;
        private int seconds;

        /**
         * Declared explicitly because adding the four-argument constructor removes the implicit
         * no-argument one.
         */
        public ResultBean() {
        }

        /**
         * Builds an entry locally, so id, contentStr and createTime stay null and any code reading
         * them must handle null for entries made this way.
         */
        public ResultBean(String title, String content, int wordNum, int seconds) {
            this.title = title;
            this.content = content;
            this.wordNum = wordNum;
            this.seconds = seconds;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getContentStr() {
            return contentStr;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getWordNum() {
            return wordNum;
        }

        public int getSeconds() {
            return seconds;
        }
    }
}
