/*
 * Static key-value store path; null until SdkCore.onApplicationCreate sets it.
 */
package com.elbeto.sdk.core.config;

/**
 * key-value本地存储目录，由SdkCore在应用启动时设置
 */
public class SdkPaths {
    public static String storeDir;
}
