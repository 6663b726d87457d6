/*
 * Offline screen whose refresh button restarts AppLaunchActivity, which checks connectivity again
 * and either proceeds or opens this screen again; this activity is not finished when the button is
 * pressed.
 */
package net.bravatia.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class NetworkError extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_error);

        Button refresh = findViewById(R.id.button_refresh);

        refresh.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), AppLaunchActivity.class);
            startActivity(intent);
        });
    }
}
