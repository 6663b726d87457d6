/*
 * Registers this device's Firebase Cloud Messaging token with a backend and subscribes it to news
 * topics. checkFCMToken fetches the token asynchronously, then posts it through saveFCMToken when
 * a stored user_id exists or through saveGuestFCMToken otherwise. Both build a one-off Volley
 * queue, send a JSON POST to AppParams.saveFCMTokenUrl and stop the queue in either callback.
 * Topics are subscribed only when the chosen save method returns true, which happens as soon as a
 * request is queued, not when the server confirms it. Stored values are read and written through
 * AppDataManager.
 */
package net.bravatia.app.engine;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

public class AppAuthManager {
    /**
     * Returns false without sending a request when the token matches the stored fcm_token, so an
     * unchanged token also skips the topic subscriptions in checkFCMToken.
     */
    public static boolean saveFCMToken (Context context, String token) {
        Log.d("FCM", "START SAVING");
        AppDataManager storage = new AppDataManager(context.getApplicationContext());
        String user_id = storage.getData("user_id");
        String fcmToken = storage.getData("fcm_token");

        if (token.equals(fcmToken)) {
            Log.d("FCM", "NOT CHANGED");
            return false;
        }

        RequestQueue queue = Volley.newRequestQueue(context);
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", user_id);
            params.put("token", token);
        } catch (Exception e) {
            Log.e("JSON", e.getMessage());
        }

        // On a status of success the new token is stored as fcm_token, so the next call with the
        // same token returns early; a failed or unrecognised status leaves storage unchanged.
        JsonObjectRequest request =  new JsonObjectRequest(Request.Method.POST, AppParams.saveFCMTokenUrl, params, response -> {
            try {
                if (response.getString("status").equals("failed")) {
                    Log.d("FCM_TOKEN", "SAVING FAILED [" + user_id + "]: " + response.getString("message"));
                } else if (response.getString("status").equals("success")) {
                    storage.setData("fcm_token", token);
                    Log.d("FCM_TOKEN", "SAVING DONE [" + user_id + "]: " + response.getString("message"));
                }
            } catch (Exception e) {
                Log.d("FCM_TOKEN", "SAVING FAILED [" + user_id + "]: " + e.getMessage());
            }
            // The queue is stopped in both the response and the error listener, so this per-call
            // queue shuts down once its single request has finished.
            queue.stop();
        }, error -> {
            queue.stop();
        });

        queue.add(request);
        return true;
    }

    /**
     * Guest variant: it sends only the token and never compares it with or writes it to storage,
     * so every call queues a request and returns true.
     */
    public static boolean saveGuestFCMToken (Context context, String token) {
        Log.d("FCM", "START SAVING");
        RequestQueue queue = Volley.newRequestQueue(context);

        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
        } catch (Exception e) {
            Log.e("JSON", e.getMessage());
        }

        JsonObjectRequest request =  new JsonObjectRequest(Request.Method.POST, AppParams.saveFCMTokenUrl, params, response -> {
            try {
                if (response.getString("status").equals("failed")) {
                    Log.d("FCM_TOKEN", "SAVING FAILED [GUEST]: " + response.getString("message"));
                } else if (response.getString("status").equals("success")) {
                    Log.d("FCM_TOKEN", "SAVING DONE [GUEST]: " + response.getString("message"));
                }
            } catch (Exception e) {
                Log.d("FCM_TOKEN", "SAVING FAILED [GUEST]: " + e.getMessage());
            }
            queue.stop();
        }, error -> {
            queue.stop();
        });

        queue.add(request);
        return true;
    }

    public static void checkFCMToken (Context context) {
        AppDataManager storage = new AppDataManager(context.getApplicationContext());
        String user_id = storage.getData("user_id");
        String country_code = storage.getData("country_code");
        // topic_country stays null when no country_code is stored; a stored code such as "DE"
        // gives news_de.
        String topic_country = null;
        if (country_code != null) {
            topic_country = "news_" + country_code.toLowerCase();
        }

        Log.d("FCM", "COUNTRY_TOPIC: " + topic_country);

        // Copied into an effectively final local so the anonymous listener can capture it.
        String finalTopic_country = topic_country;
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w("FCM", "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();

                boolean saved = false;
                if (user_id != null) {
                    saved = saveFCMToken(context,token);
                } else {
                    saved = saveGuestFCMToken(context, token);
                }

                if (saved == true) {
                    FirebaseMessaging.getInstance().subscribeToTopic("news");
                    if (finalTopic_country != null) {
                        FirebaseMessaging.getInstance().subscribeToTopic(finalTopic_country);
                    }
                }
            }
        });
    }
}
