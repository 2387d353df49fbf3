/*
 * Plain title and money pair with getters only; money is a string, not a number.
 */
package com.dorralor.pinkelephant.my.model;

/**
 * 推广收益条目
 */
public class ExtendIncome {

    private String title;
    private String money;

    public String getTitle() {
        return title;
    }

    public String getMoney() {
        return money;
    }
}
