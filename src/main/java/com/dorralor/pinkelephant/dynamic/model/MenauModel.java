/*
 * Local menu entry pairing a title with an image resource id; both are set in the constructor and
 * never changed afterwards.
 */
package com.dorralor.pinkelephant.dynamic.model;

/**
 * 本地菜单项：标题和图标资源
 */
public class MenauModel {
    private String title;
    private int img;

    public MenauModel(String title, int img) {
        this.title = title;
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public int getImg() {
        return img;
    }
}
