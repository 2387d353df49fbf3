/*
 * Maps the assistant home response. result holds the text packs and the video categories.
 * AssistantIndex fills its list from textGoods, passing the id and cover on click, and builds one
 * pager tab per videoTypes entry, using id for the page and name for the tab title.
 */
package com.dorralor.pinkelephant.assistant.model;

import java.util.List;

/**
 * 创作助手首页：文案包和视频分类
 */
public class ShowPageModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * Either list is null when its key is missing; AssistantIndex checks each one with
         * isNotEmpty before use.
         */
        private List<TextGoodsBean> textGoods;
        private List<VideoTypesBean> videoTypes;

        public List<TextGoodsBean> getTextGoods() {
            return textGoods;
        }

        public List<VideoTypesBean> getVideoTypes() {
            return videoTypes;
        }

        public static class TextGoodsBean {
            private String id;
            private String cover;
            private String name;
            private int views;

            public String getId() {
                return id;
            }

            public String getCover() {
                return cover;
            }

            public String getName() {
                return name;
            }

            public int getViews() {
                return views;
            }
        }

        public static class VideoTypesBean {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
