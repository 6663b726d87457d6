package net.bravatia.app.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.androidbrowserhelper.trusted.LauncherActivity;

public class AppParams {
    public static String AppURL = "https://lite.textinbox.example/sms_receive/";
    public static String saveFCMTokenUrl = "https://app.textinbox.example/api/token/update?domain=twa_new";
    /**
     * Opens AppURL in the browser helper's LauncherActivity, then finishes the given activity so
     * Back does not return to the launch screen.
     */
    public static void getAppURL (Context context, Activity activity) {
        // Intent for LauncherActivity
        Intent launcherActivity = new Intent(context, LauncherActivity.class);

        // Parse the app url
        Uri uri = Uri.parse(AppURL);

        // Send url to LauncherActivity
        launcherActivity.setData(uri);

        // Start LauncherActivity and finish this Activity
        activity.startActivity(launcherActivity);
        activity.finish();
    }
}
