/*
 * Builds a default loopback url from DEFAULT_PORT; defaultUrl is a mutable static.
 */
package com.elbeto.sdk.core.config;

/**
 * 默认服务器地址：本机，服务器替身默认在此端口监听
 */
public class ApiUrls {
    public static final int DEFAULT_PORT = 18080;
    public static String defaultUrl = "http://127.0.0.1:" + DEFAULT_PORT + "/";
}
