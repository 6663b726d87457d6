/*
 * Checks under Robolectric how AppLaunchActivity branches on connectivity. With the default active
 * network, it starts the browser helper's LauncherActivity on AppParams.AppURL and then finishes.
 * With no active network, it opens NetworkError, whose refresh button starts AppLaunchActivity
 * again. Before each activity is built, AppParams.saveFCMTokenUrl is pointed at a fresh
 * TokenServer, so any token request the launch sends goes to loopback; the server is stopped after
 * each test.
 */
package net.bravatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.google.androidbrowserhelper.trusted.LauncherActivity;

import net.bravatia.app.engine.AppParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import server.TokenServer;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchActivityTest {
    private TokenServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, so repeated runs don't clash; url() reports
        // the port that was chosen.
        server = new TokenServer(0);
        AppParams.saveFCMTokenUrl = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void onlineLaunchOpensTheWebAppAndFinishes() {
        AppLaunchActivity activity = Robolectric.buildActivity(AppLaunchActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Uri.parse(AppParams.AppURL), next.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineLaunchShowsNetworkErrorWhoseRetryLaunchesAgain() {
        // Null active network info makes the device look offline. It must be set before setup(),
        // which runs the activity's lifecycle up to resume, so the launch sees it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AppLaunchActivity activity = Robolectric.buildActivity(AppLaunchActivity.class).setup().get();
        Intent error = shadowOf(activity).getNextStartedActivity();
        assertEquals(NetworkError.class.getName(), error.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        NetworkError screen = Robolectric.buildActivity(NetworkError.class, error).setup().get();
        // performClick runs the listener at once, so the intent it starts is already recorded for
        // the next line.
        screen.findViewById(R.id.button_refresh).performClick();
        assertEquals(AppLaunchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
