/*
 * On a WEB_BREAK_ACTION broadcast, such as HomePriceService sends on a lost connection, calls
 * setupChart on a ChartFragment instance this receiver creates for itself.
 */
package com.galrarel.androidtrade.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrarel.androidtrade.fragment.ChartFragment;

public class ChartBroadcastReceiver extends BroadcastReceiver {
    ChartFragment chartFragment = new ChartFragment();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.galrarel.androidtrade.action.WEB_BREAK_ACTION")) {
            chartFragment.setupChart();
        }
    }
}
