/*
 * Describes one POST: the target url and parameter maps, each sent as one JSON object in a body
 * array.
 */
package com.elbeto.sdk.core.net;

import java.util.List;
import java.util.Map;

/**
 * 一次服务器请求：地址与参数列表，参数以JSON数组发送
 */
public interface Request {

    String getUrl();

    List<? extends Map<String, Object>> getParams();
}
