/*
 * Holds one server request's target URL and parameter-table list, which the request executor reads
 * back through getUrl and getParams.
 */
package com.elbeto.sdk.union.base;

import com.elbeto.sdk.core.base.ServerConfig;
import com.elbeto.sdk.core.net.Request;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 请求地址默认为游戏初始化时传入的服务器地址
 */
public class BaseRequest implements Request {
    /**
     * Read from ServerConfig.url when the request object is built; setUrl overrides it for this
     * request only.
     */
    protected String url = ServerConfig.url;
    private ArrayList<Hashtable<String, Object>> params;

    public void setParams(ArrayList<Hashtable<String, Object>> params) {
        this.params = params;
    }

    @Override
    public ArrayList<Hashtable<String, Object>> getParams() {
        return params;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
