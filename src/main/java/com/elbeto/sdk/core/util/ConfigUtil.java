/*
 * Reads a named file from the app's assets as text; any failure, including a missing file, returns
 * null instead of throwing.
 */
package com.elbeto.sdk.core.util;

import android.content.Context;

import com.elbeto.sdk.util.FileUtils;

public class ConfigUtil {

    /**
     * 读取assets中的配置文件
     *
     * @return 文件内容，读取失败时为null
     */
    public static String readConfig(Context context, String name) {
        try {
            return FileUtils.readStreamToString(context.getAssets().open(name));
        } catch (Exception e) {
            return null;
        }
    }
}
