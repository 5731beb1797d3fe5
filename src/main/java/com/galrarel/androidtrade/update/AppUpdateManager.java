package com.galrarel.androidtrade.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galrarel.android.eunitedcapital.R;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update address (string update_url) for the newest version and offers it when it is newer
 * than the installed one. The answer is {"VersionCode":n,"VersionName":"x","Url":"..."}.
 */
public class AppUpdateManager {

    /**
     * Supplies the strings and the package info, runs the dialog on the UI thread and owns the
     * dialog.
     */
    private Activity activity;

    public AppUpdateManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Blocks on the network, so it runs off the UI thread. No answer means nothing to offer.
     */
    public void checkUpdate() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(activity.getString(R.string.update_url)).openConnection();
            // Connect and read timeouts make an unreachable server fail the check instead of
            // blocking the thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // An HTTP error status throws here and ends the check without a dialog.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, which JSON parsing tolerates.
                text.append(line);
            }
            reader.close();
            connection.disconnect();

            JSONObject json = new JSONObject(text.toString());
            int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            // Only a strictly higher VersionCode is offered; an equal or lower one is ignored.
            if (json.getInt("VersionCode") > installed) {
                final String versionName = json.getString("VersionName");
                final String url = json.getString("Url");
                // The dialog has to be built on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateDialog(versionName, url);
                    }
                });
            }
        } catch (Exception e) {
            // Network errors, bad JSON and missing keys all end here without telling the user.
            e.printStackTrace();
        }
    }

    private void showUpdateDialog(String versionName, final String url) {
        // The login screen may have closed while the answer was on its way
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(activity.getString(R.string.update_message, versionName))
                .setPositiveButton(R.string.update_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens Url in whichever app handles it, typically a browser.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(R.string.AppException04, null)
                .show();
    }
}
