/*
 * Opens the AppStart activity in a new task for any broadcast it receives, whatever the action;
 * the new-task flag is required because a receiver's context is not an activity.
 */
package com.galrarel.androidtrade.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrarel.androidtrade.activity.AppStart;

public class OutLinesReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("ssaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
        Intent i = new Intent(context, AppStart.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
