/*
 * Holds the application Context in a static field; it is null until SdkCore.onApplicationCreate
 * stores the Application.
 */
package com.elbeto.sdk.core.app;

import android.content.Context;

/**
 * 应用上下文，由SdkCore在应用启动时设置
 */
public class AppContext {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }
}
