/*
 * Generic response wrapper with status, success flag, message and a payload of type T. success,
 * data and msg are public fields and also have getters, while status is private.
 */
package net.calralix.wisdomcampus.model;

/**
 * 服务端通用返回：{"status":200,"success":true,"msg":"…","data":…}
 */
public class ReturnModel<T> {

    /**
     * Being public, these three can be read or written directly, bypassing the getters.
     */
    public boolean success;
    public T data;
    public String msg;
    private int status;

    public int getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
