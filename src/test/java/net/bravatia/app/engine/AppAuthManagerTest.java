/*
 * Exercises AppAuthManager's push-token sync against a local TokenServer, using a
 * FirebaseMessaging whose token is fixed for the whole process. The expected behavior depends on
 * whether a user is stored. With a stored user_id, the token is posted, kept under fcm_token on
 * success, not sent again while unchanged, and followed by topic subscriptions per country. With
 * no user, it is posted as GUEST on every check and never kept. A failed reply keeps nothing.
 * After each test, any Volley dispatcher thread that appeared during it must end within two
 * seconds.
 */
package net.bravatia.app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static net.bravatia.app.LaunchApp.awaitTokenReplies;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import server.TokenServer;

@RunWith(RobolectricTestRunner.class)
public class AppAuthManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDataManager storage = new AppDataManager(context);
    /**
     * getResult() works here because the task is already complete; the value equals whatever
     * checkFCMToken sends.
     */
    private final String token = FirebaseMessaging.getInstance().getToken().getResult();
    private TokenServer server;
    private Set<Thread> volleyThreadsBefore;

    @Before
    public void startServer() throws IOException {
        server = new TokenServer(0);
        AppParams.saveFCMTokenUrl = server.url();
        // Snapshot of dispatcher threads alive before the test, so threads left by earlier tests
        // are not blamed on this one.
        volleyThreadsBefore = volleyThreads();
    }

    /** Each check's request queue must stop its dispatcher threads once its reply is handled. */
    @After
    public void stopServerAndCheckVolleyThreadsEnded() throws InterruptedException {
        server.stop();
        for (Thread thread : volleyThreads()) {
            if (!volleyThreadsBefore.contains(thread)) {
                // Waits up to two seconds; a thread still alive after that fails the test, meaning
                // its request queue was never stopped.
                thread.join(2000);
                assertFalse(thread.isAlive());
            }
        }
    }

    private static Set<Thread> volleyThreads() {
        // Volley's CacheDispatcher and NetworkDispatcher extend Thread, so a queue's workers can
        // be found by type among all live threads.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof CacheDispatcher || thread instanceof NetworkDispatcher)
                .collect(Collectors.toSet());
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void userTokenIsKeptAfterSuccessAndNotSentAgain() throws Exception {
        storage.setData("user_id", "42");
        storage.setData("country_code", "US");
        AppAuthManager.checkFCMToken(context);
        // Waits for the one reply. The exact subscription list below shows that country_code US
        // adds news_us after news.
        awaitTokenReplies(1);
        assertEquals(token, server.tokens.get("42"));
        assertEquals(token, storage.getData("fcm_token"));
        assertEquals(List.of("SUBSCRIBED: news", "SUBSCRIBED: news_us"), logs("FirebaseMessaging"));

        AppAuthManager.checkFCMToken(context);
        // Only the looper is idled, not awaitTokenReplies, because an unchanged token should send
        // no request; the two subscriptions must stay two.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs("FCM").contains("NOT CHANGED"));
        assertEquals(2, logs("FirebaseMessaging").size());
    }

    @Test
    public void failedReplyKeepsNothingSoTheSameTokenIsSentAgain() throws Exception {
        storage.setData("user_id", "42");
        // An empty token makes TokenServer answer failed, yet the call returns true. The outcome
        // is therefore read from the FCM_TOKEN log and from storage.
        assertTrue(AppAuthManager.saveFCMToken(context, ""));
        awaitTokenReplies(1);
        assertTrue(logs("FCM_TOKEN").get(0).startsWith("SAVING FAILED [42]"));
        assertNull(storage.getData("fcm_token"));

        // Nothing was stored, so the same empty token is posted again and the server counts a
        // second request.
        assertTrue(AppAuthManager.saveFCMToken(context, ""));
        awaitTokenReplies(2);
        assertEquals(2, server.requests.get());
    }

    @Test
    public void guestTokenIsSentOnEveryCheckAndNotKept() throws Exception {
        AppAuthManager.checkFCMToken(context);
        awaitTokenReplies(1);
        AppAuthManager.checkFCMToken(context);
        awaitTokenReplies(2);
        // GUEST is the key TokenServer falls back to when the body has no user_id; both checks
        // post and log the same way.
        assertEquals(List.of("SAVING DONE [GUEST]: token saved", "SAVING DONE [GUEST]: token saved"), logs("FCM_TOKEN"));
        assertEquals(token, server.tokens.get("GUEST"));
        assertNull(storage.getData("fcm_token"));
        assertEquals(List.of("SUBSCRIBED: news", "SUBSCRIBED: news"), logs("FirebaseMessaging"));
    }
}
