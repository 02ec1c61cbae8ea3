/*
 * Holds a request outcome for a parser to fill: success starts false and the message null until a
 * parser sets them.
 */
package com.elbeto.sdk.union.base;

/**
 * 请求结果：是否成功与服务器消息
 */
public class BaseResult {
    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getRespMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
