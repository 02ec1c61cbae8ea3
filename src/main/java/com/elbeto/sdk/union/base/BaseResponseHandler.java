/*
 * Keeps the text given to onResponse and, on fill, passes it with the caller's result object to
 * the subclass parse; without an earlier onResponse, parse receives null.
 */
package com.elbeto.sdk.union.base;

import com.elbeto.sdk.core.net.ResponseHandler;

/**
 * 保存服务器返回的文本，fill时由子类解析到结果中
 */
public abstract class BaseResponseHandler<T> implements ResponseHandler {
    private String responseText;

    @Override
    public void onResponse(String responseText) {
        this.responseText = responseText;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fill(Object result) {
        parse((T) result, responseText);
    }

    protected abstract void parse(T result, String responseText);
}
