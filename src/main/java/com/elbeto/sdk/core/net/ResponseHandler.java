/*
 * onResponse receives the raw response text; fill copies the parsed data into a result object the
 * caller supplies.
 */
package com.elbeto.sdk.core.net;

/**
 * 接收服务器返回的文本，fill时解析到结果对象中
 */
public interface ResponseHandler {

    void onResponse(String responseText);

    void fill(Object result);
}
