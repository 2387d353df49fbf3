package com.dorralor.pinkelephant.base;

/**
 * 接口返回的公共部分：{"success":..,"message":..,"code":..}
 */
public class BaseModel {

    private boolean success;
    private String message;
    private int code;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
