/*
 * Moves work onto the main thread by posting to the main looper; SdkCore.pay uses it to leave its
 * worker thread.
 */
package com.elbeto.sdk.core.base;

import android.os.Handler;
import android.os.Looper;

public class TaskRunner {

    /**
     * 延迟delayMillis毫秒后在主线程执行
     */
    public static void runDelayed(Runnable runnable, long delayMillis) {
        // A delay of 0 runs the task on a later main-looper turn, never inline.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
