/*
 * Drives a whole app launch as a manual run that prints what happens rather than asserting it. It
 * prints each activity the launch starts, what the TokenServer received, and the chain of intents
 * that LauncherActivity sends on. With -Doffline=true it first removes the active network and
 * records the NetworkError intent. It then restores the saved network info, clicks refresh and
 * reuses the resulting intent for the online launch. awaitTokenReplies is shared with
 * AppAuthManagerTest and waits by counting log entries under the tag FCM_TOKEN.
 */
package net.bravatia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.androidbrowserhelper.trusted.LauncherActivity;

import net.bravatia.app.engine.AppParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;

import server.TokenServer;

/**
 * Starts the app under Robolectric, its host, as the launcher would, against the token-server
 * stand-in: mvn -q test -Dtest=LaunchApp [-Doffline=true]
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // Routes android.util.Log output to stdout, so the app's log lines appear in the run's
        // output.
        ShadowLog.stream = System.out;
        TokenServer server = new TokenServer(0);
        AppParams.saveFCMTokenUrl = server.url();
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager network = shadowOf(connectivity);
        // Saved before any change, so the offline branch can put the same network back before
        // refreshing.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        Intent launch = new Intent(context, AppLaunchActivity.class);

        // Boolean.getBoolean reads a system property, so -Doffline=true on the mvn command line
        // selects this branch; if the property is absent or has any other value, the run stays
        // online.
        if (Boolean.getBoolean("offline")) {
            network.setActiveNetworkInfo(null);
            Activity launcher = Robolectric.buildActivity(AppLaunchActivity.class, launch).setup().get();
            Intent error = shadowOf(launcher).getNextStartedActivity();
            System.out.println("Offline: opened " + error.getComponent().getClassName());
            // Restored before the click, so the relaunch that refresh starts, replayed below,
            // finds the device online.
            network.setActiveNetworkInfo(online);
            Activity screen = Robolectric.buildActivity(NetworkError.class, error).setup().get();
            screen.findViewById(R.id.button_refresh).performClick();
            launch = shadowOf(screen).getNextStartedActivity();
            System.out.println("Online again, Refresh starts " + launch.getComponent().getClassName());
        }

        Activity activity = Robolectric.buildActivity(AppLaunchActivity.class, launch).setup().get();
        awaitTokenReplies(1);
        Intent web = shadowOf(activity).getNextStartedActivity();
        System.out.println("Went on to " + web.getComponent().getClassName() + " with " + web.getData());
        System.out.println("Token server holds " + server.tokens + " after " + server.requests + " request(s)");

        // LauncherActivity first restarts itself in a new task, then hands the URL on.
        for (Intent next = web; next != null && next.getComponent() != null; ) {
            Activity browserHelper = Robolectric.buildActivity(LauncherActivity.class, next).setup().get();
            next = shadowOf(browserHelper).getNextStartedActivity();
            System.out.println("LauncherActivity sends on " + next + " with " + (next == null ? null : next.getData()));
        }
        server.stop();
    }

    /** Runs the main looper until the app has handled the given number of token-server replies. */
    public static void awaitTokenReplies(int count) throws InterruptedException {
        // At most 1000 passes of 10 ms, about ten seconds, after which it returns without failing;
        // a shortfall only shows in the caller's later assertions. The count is cumulative over
        // the test, so a second reply is awaited with 2.
        for (int i = 0; i < 1000 && ShadowLog.getLogsForTag("FCM_TOKEN").size() < count; i++) {
            Thread.sleep(10);
            // Idling runs callbacks posted to the main looper, which Robolectric does not run on
            // its own. Without this, a reply's handling and its log line would never happen.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
