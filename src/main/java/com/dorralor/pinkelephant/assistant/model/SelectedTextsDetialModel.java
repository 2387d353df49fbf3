/*
 * Maps the text-pack detail response. result wraps a list of texts, each with an id, a title,
 * content and contentStr, a creation time, a word count and a number of seconds. Every class is
 * Serializable, so the model or a single text can be placed in an Intent or Bundle.
 */
package com.dorralor.pinkelephant.assistant.model;

import java.io.Serializable;
import java.util.List;

/**
 * 文案包详情 selectGoodsMessage
 */
public class SelectedTextsDetialModel implements Serializable {

    /**
     * There are no setters; every value comes from deserialising the JSON response.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean implements Serializable {
        private List<TextsBean> texts;

        public List<TextsBean> getTexts() {
            return texts;
        }

        public static class TextsBean implements Serializable {
            private String id;
            private String title;
            private String content;
            private String contentStr;
            private String createTime;
            /**
             * Numeric fields default to 0 when the JSON omits them; string fields stay null.
             */
            private int wordNum;
            private int seconds;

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
}
