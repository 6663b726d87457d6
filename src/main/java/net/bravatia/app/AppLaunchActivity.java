/*
 * Entry screen that checks connectivity, then starts push-token registration and passes the app
 * URL to the web launcher. With no connected active network it opens NetworkError and finishes
 * itself instead.
 */
package net.bravatia.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.bravatia.app.engine.AppAuthManager;
import net.bravatia.app.engine.AppParams;
import net.bravatia.app.engine.NetworkManager;

public class AppLaunchActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_launch);

        if (NetworkManager.isConnected(getApplicationContext())) {
            // Do nothing
        } else {
            Intent intent = new Intent(this, NetworkError.class);
            startActivity(intent);
            finish();
            // Returning here skips token registration and the URL hand-off while offline.
            return;
        }

        // Check FCM Token
        Context context = this.getApplicationContext();
        if (context != null)
            AppAuthManager.checkFCMToken(context);

        // Get App Url
        AppParams.getAppURL(getApplicationContext(), this);
    }
}
