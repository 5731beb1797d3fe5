/*
 * Launcher activity that starts LoginActivity and then finishes, so Back from the login screen
 * does not return here.
 */
package com.galrarel.androidtrade.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the login screen.
 */
public class AppStart extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
