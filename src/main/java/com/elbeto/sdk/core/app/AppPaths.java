/*
 * Static cache path string; null until SdkCore.onApplicationCreate sets it.
 */
package com.elbeto.sdk.core.app;

/**
 * SDK文件缓存目录，由SdkCore在应用启动时设置
 */
public class AppPaths {
    public static String cacheDir;
}
