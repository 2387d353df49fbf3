/*
 * Maps the getVideoLakeList response. result holds records, each a video with an id, a cover, a
 * video URL, a title, text content, like and watch counts and a price. Only RecordsBean is
 * Serializable, so a single record can be passed to another screen.
 */
package com.dorralor.pinkelephant.dynamic.model;

import java.io.Serializable;
import java.util.List;

/**
 * 江湖诸葛视频列表 getVideoLakeList
 */
public class VideoLakeListModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<RecordsBean> records;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public static class RecordsBean implements Serializable {
            private String id;
            private String cover;
            private String video;
            private String title;
            private String content;
            private int likeNum;
            private int watchNum;
            /**
             * Kept as the string sent by the server and never parsed into a number, so its format
             * passes through unchanged.
             */
            private String price;

            public String getId() {
                return id;
            }

            public String getCover() {
                return cover;
            }

            public String getVideo() {
                return video;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public int getLikeNum() {
                return likeNum;
            }

            public int getWatchNum() {
                return watchNum;
            }

            public String getPrice() {
                return price;
            }
        }
    }
}
