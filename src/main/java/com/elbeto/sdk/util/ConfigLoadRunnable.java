package com.elbeto.sdk.util;

import com.elbeto.sdk.core.base.TaskRunner;
import com.elbeto.sdk.remote.NoticeApi;

public class ConfigLoadRunnable implements Runnable {
    @Override
    public void run() {
        // The fetch runs on whatever thread calls run(). Only the handling of the results is
        // deferred.
        final NoticeApi.NoticeResult result = new NoticeApi().fetchNotice();
        if (result != null && result.isSuccess()) {
            if (result.notice != null) {
                // Each non-null part is handled on its own. The update runs after 5 s, and the
                // notice and forced update after 6 s.
                TaskRunner.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PreferenceStore.handleNotice(result.notice);
                    }
                }, 6000);
            }

            if (result.update != null) {
                TaskRunner.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PreferenceStore.handleNotice(result.update);
                    }
                }, 5000);
            }

            if (result.forceUpdate != null) {
                TaskRunner.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PreferenceStore.handleNotice(result.forceUpdate);
                    }
                }, 6000);
            }
        }
    }
}
