/*
 * Static root path ending in a separator; null until onApplicationCreate sets it.
 */
package com.elbeto.sdk.core.base;

/**
 * SDK根目录，以分隔符结尾，SdkLog在此查找jzDebug与jzStackTrace文件
 */
public class SdkDirs {
    public static String rootDir;
}
