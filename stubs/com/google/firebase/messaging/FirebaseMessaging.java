// Stand-in for the push service's client, whose servers can't be reached here: it hands out one
// random token per process and logs each topic subscription.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        // Already complete when returned, unlike Firebase, whose getToken task completes later.
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        Log.d("FirebaseMessaging", "SUBSCRIBED: " + topic);
        return Tasks.forResult(null);
    }
}
