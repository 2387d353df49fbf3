/*
 * Carries the code and message fields shared by API responses; the values come only from
 * deserialisation.
 */
package com.dorralor.pinkelephant.base;

/**
 * 接口返回的公共部分：{"code":..,"message":..}
 */
public class BaseModel {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
