package com.elbeto.sdk.util;

import android.util.Base64;
import android.util.Log;

import com.elbeto.sdk.core.base.SdkDirs;

public class SdkLog {
    private static boolean debugEnabled = false;

    private static final byte[] encodedPrefix = new byte[] {
            53, 97, 67, 71, 53, 113, 67, 73, 54, 76, 101, 102, 54, 76, 105, 113, 55, 55, 121,
            97
    };

    /**
     * 设置DEBUG开关
     *
     * @param flag 新开关标记
     */
    public static void setDebugEnabled(boolean flag) {
        debugEnabled = flag;
    }

    /**
     * 打印错误Log
     * <p>开关开启或jzDebug文件存在时才打印</p>
     *
     * @param errorMsg 错误信息
     */
    public static void logError(String errorMsg) {
        // Output is on when the flag is set or the jzDebug marker file exists. The file check hits
        // the disk on every call.
        if (debugEnabled || isDebugFileExists()) {
            Log.e("JzSdkUnion", errorMsg);
        }
    }

    public static void logStackTrace(String tag) {
        // Stack traces depend only on the jzStackTrace file, not on debugEnabled.
        if (isStackTraceFileExists()) {
            Log.d(tag, buildStackTrace());
        }
    }

    public static void logCallStack() {
        logStackTrace("StackTrace");
    }

    /**
     * 打印debug Log
     *
     * @param str 需要被打印的内容
     */
    public static void logDebug(String str) {
        if (debugEnabled || isDebugFileExists()) {
            Log.d("JzSdkUnion", str);
        }
    }

    /**
     * 检查jzDebug文件是否存在，存在时开启本地log
     */
    private static boolean isDebugFileExists() {
        boolean flag = false;
        try {
            // The name is appended to rootDir directly, so rootDir must end with a separator. Any
            // exception counts as the file being absent.
            flag = FileUtils.isFile(SdkDirs.rootDir + "jzDebug");
        } catch (Exception e) {
        }
        return flag;
    }

    private static boolean isStackTraceFileExists() {
        boolean flag = false;
        try {
            flag = FileUtils.isFile(SdkDirs.rootDir + "jzStackTrace");
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * 打印debug模式下dLog
     *
     * @param tag 传入的Tag
     * @param str 需要打印的值
     */
    public static void logDebugTag(String tag, String str) {
        if (debugEnabled || isDebugFileExists()) {
            Log.d(tag, str);
        }
    }

    private static String buildStackTrace() {
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        StringBuilder builder = new StringBuilder();
        // The header is decoded from encodedPrefix on every call.
        builder.append(new String(Base64.decode(encodedPrefix, Base64.NO_WRAP)));
        for (int i = 1; i < ste.length; i++) {
            // Once the builder holds text, a newline is put before each frame.
            if (!builder.toString().equals("")) {
                builder.append("\n");
            }
            StackTraceElement element = ste[i];
            builder.append("\tat ")
                    .append(element.getClassName()).append(".")
                    .append(element.getMethodName())
                    .append("(")
                    .append(element.getFileName()).append(":").append(element.getLineNumber())
                    .append(")");
        }
        return builder.toString();
    }
}
