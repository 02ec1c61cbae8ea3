/*
 * Static server url; null until SdkCore.init stores the game's value.
 */
package com.elbeto.sdk.core.base;

/**
 * 游戏初始化时传入的服务器地址
 */
public class ServerConfig {
    public static String url;
}
