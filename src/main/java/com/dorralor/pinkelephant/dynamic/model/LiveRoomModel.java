/*
 * Maps the live room list response: result holds records, each with a cover, a title, a watch
 * count and a stream URL. None of these classes is Serializable, unlike the video record models.
 */
package com.dorralor.pinkelephant.dynamic.model;

import java.util.List;

/**
 * 直播间列表 getLiveRoomList
 */
public class LiveRoomModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<RecordsBean> records;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public static class RecordsBean {
            private String cover;
            private String title;
            /**
             * watchNum is 0 when absent; the strings stay null.
             */
            private int watchNum;
            private String liveUrl;

            public String getCover() {
                return cover;
            }

            public String getTitle() {
                return title;
            }

            public int getWatchNum() {
                return watchNum;
            }

            public String getLiveUrl() {
                return liveUrl;
            }
        }
    }
}
