/*
 * Row model for a payment-method choice: a name, a selected flag and an icon resource id, with
 * getters and no setters.
 */
package com.dorralor.pinkelephant.my.model;

/**
 * 支付方式
 */
public class PeyMethodModel {

    private String payname;//支付方式名称
    private boolean select;//是否选中
    private int paylogo;//图标资源id

    public String getPayname() {
        return payname;
    }

    public boolean getSelect() {
        return select;
    }

    public int getPaylogo() {
        return paylogo;
    }
}
