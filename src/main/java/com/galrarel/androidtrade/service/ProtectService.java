/*
 * The check runs on the Timer's background thread and finds TimeService by its fully qualified
 * class name as a string, so moving or renaming that class means changing the string too. Binding
 * is not supported.
 */
package com.galrarel.androidtrade.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import app.util.ActivityChecker;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Checks every 2 seconds, after 1 second, whether TimeService is running and starts it when it
 * is not, until destroyed.
 */
public class ProtectService extends Service {

    private Timer timer = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!ActivityChecker.isServiceRunning(ProtectService.this,
                        "com.galrarel.androidtrade.service.TimeService")) {
                    startService(new Intent(ProtectService.this, TimeService.class));
                }
            }
        }, 1000, 2000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    /**
     * Only forwards to the superclass; the timer's start requests go through this override.
     */
    @Override
    public ComponentName startService(Intent service) {
        return super.startService(service);
    }
}
