/*
 * Shows a short toast from any thread by handing the call to TaskRunner with zero delay, using the
 * application context from AppContext.
 */
package com.elbeto.sdk.util;

import android.widget.Toast;

import com.elbeto.sdk.core.app.AppContext;
import com.elbeto.sdk.core.base.TaskRunner;

public class ToastUtils {

    /**
     * 在主线程显示短提示
     */
    public static void show(final String msg) {
        TaskRunner.runDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }
}
