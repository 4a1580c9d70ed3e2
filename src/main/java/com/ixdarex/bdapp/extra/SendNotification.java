/*
 * Builds a JSON body addressed with "to" to one device token, carrying a title and body, and POSTs
 * it with a key-based Authorization header. Only the response code is read. The call blocks, so it
 * has to run off the main thread. On the main thread Android throws NetworkOnMainThreadException,
 * which the catch block only logs.
 */
package com.ixdarex.bdapp.extra;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a push message to the endpoint and key named by the Constants.PUSH_* system properties.
 * Runs on the calling thread; any failure is logged, never thrown.
 */
public class SendNotification {

    public static void sendNotification(Context context, String token, String title, String body) {
        try {
            JSONObject notification = new JSONObject();
            notification.put("title", title);
            notification.put("body", body);
            JSONObject message = new JSONObject();
            message.put("to", token);
            message.put("notification", notification);

            // The system properties are read on every call, so setting them at runtime takes
            // effect on the next push.
            URL url = new URL(System.getProperty(Constants.PUSH_URL_PROPERTY, Constants.PUSH_URL));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "key=" + System.getProperty(Constants.PUSH_KEY_PROPERTY, Constants.PUSH_KEY));
            // try-with-resources closes the stream before getResponseCode. getResponseCode
            // completes the request and waits up to the 10-second read timeout.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(message.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any code other than 200 is only logged, and the response body is never read.
            if (code != HttpURLConnection.HTTP_OK)
                Log.e("SendNotification", "Push refused: HTTP " + code);
            connection.disconnect();
        } catch (Exception e) {
            Log.e("SendNotification", "Push failed: " + e);
        }
    }
}
