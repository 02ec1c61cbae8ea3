package com.elbeto.sdk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class RestartRunnable implements Runnable {
    final Context context;

    public RestartRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // The cache is cleared before the process is killed.
        PreferenceStore.clearCache();

        String manufacturer = Build.MANUFACTURER;
        // On Meizu devices whose model contains "M", the relaunch is scheduled through
        // AlarmManager 200 ms ahead, and the process is then killed.
        if (manufacturer != null && manufacturer.contains("Meizu")) {
            String model = Build.MODEL;
            if (model != null && model.contains("M")) {
                Intent intent = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());
                PendingIntent restartIntent = PendingIntent.getActivity(context.getApplicationContext(),
                        -1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, restartIntent);
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }
        }

        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK is required because the context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
