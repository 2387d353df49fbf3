/*
 * Maps the category video list response. result carries a total count and a list of records, each
 * a video with an id, a cover, a URL, a title and like and watch counts. Only RecordsBean is
 * Serializable, so a single record can travel in an Intent while the outer wrappers cannot.
 */
package com.dorralor.pinkelephant.assistant.model;

import java.io.Serializable;
import java.util.List;

/**
 * 分类视频列表 selectVideo
 */
public class SelectedVedioModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * A count kept apart from records; it stays 0 when the key is absent.
         */
        private int total;
        private List<RecordsBean> records;

        public int getTotal() {
            return total;
        }

        public List<RecordsBean> getRecords() {
            return records;
        }

        public static class RecordsBean implements Serializable {
            private String id;
            private String cover;
            private String videoUrl;
            private String title;
            private int likeNum;
            private int watchNum;

            public String getId() {
                return id;
            }

            public String getCover() {
                return cover;
            }

            public String getVideoUrl() {
                return videoUrl;
            }

            public String getTitle() {
                return title;
            }

            public int getLikeNum() {
                return likeNum;
            }

            public int getWatchNum() {
                return watchNum;
            }
        }
    }
}
