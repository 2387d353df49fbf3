/*
 * Holds the five strings shown by one MyMidAdapter row: a title, plus two amounts that each come
 * with their own caption. All of them are read and written through plain getters and setters with
 * no checks.
 */
package com.dorralor.pinkelephant.my.model;

public class MyMidModel {
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMoney1value() {
        return money1value;
    }

    public void setMoney1value(String money1value) {
        this.money1value = money1value;
    }

    public String getMoney2value() {
        return money2value;
    }

    public void setMoney2value(String money2value) {
        this.money2value = money2value;
    }

    public String getMoney1text() {
        return money1text;
    }

    public void setMoney1text(String money1text) {
        this.money1text = money1text;
    }

    public String getMoney2text() {
        return money2text;
    }

    public void setMoney2text(String money2text) {
        this.money2text = money2text;
    }

    /**
     * All five fields are null until their setter is called, and MyMidAdapter passes them to
     * setText as they are.
     */
    private String title;
    private String money1value;
    private String money2value;
    private String money1text;
    private String money2text;

}
