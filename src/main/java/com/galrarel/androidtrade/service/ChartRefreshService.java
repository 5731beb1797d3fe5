/*
 * Broadcasts a chart refresh action from a timer thread every 5 seconds, starting 1 second after
 * creation, until onDestroy cancels the timer. Binding is not supported, and one Intent object is
 * reused for every broadcast.
 */
package com.galrarel.androidtrade.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

public class ChartRefreshService extends Service {

    private Timer timer = null;
    private Intent intent = null;

    private void initTimer() {
        timer = new Timer();
        intent = new Intent();
    }

    /**
     * initTimer must have run first, as intent is null before it.
     */
    private void sendRefreshBroadcast() {
        intent.setAction("com.galrarel.androidtrade.service.ChartRefreshService.Refresh.chart");
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initTimer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                sendRefreshBroadcast();
            }
        }, 1000, 5000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public ComponentName startService(Intent service) {
        return super.startService(service);
    }
}
