/*
 * Every path ends in finish(), which releases the broadcast's goAsync result. Every path except
 * the cancelled one first goes through scheduleNext, so the alarm chain continues after errors.
 * onResponse stores the received title and text in PrefsStore and reads them back for the post.
 */
package com.jalreno.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to a notification request. An empty title or text falls back to the PrefsStore default;
 * the icon, if any, is downloaded on this thread. Afterwards the next alarm is set: after the
 * interval, or after jobInterval when the request failed; none after a notification shown once.
 */
class NotificationResponseHandler implements ResponseCallback {
    final Context context;
    final Intent intent;
    final BroadcastReceiver.PendingResult result;

    NotificationResponseHandler(Context context, Intent intent, BroadcastReceiver.PendingResult result) {
        this.context = context;
        this.intent = intent;
        this.result = result;
    }

    @Override
    public void onResponse(String content, int statusCode) {
        // Stays false on any error, so scheduleNext uses the retry delay and ignores the once
        // flag.
        boolean posted = false;
        // Cancelled meanwhile: nothing is posted and no alarm is set.
        if (!PrefsStore.isNotificationEnabled(context)) {
            finish();
            return;
        }
        try {
            JSONObject response = new JSONObject(content);
            // getString throws when a key is missing, which leads to the JSONException branch. A
            // non-empty error string means failure, and only an empty one posts.
            String error = response.getString("error");
            if (!error.isEmpty()) {
                Helpers.log(Log.ERROR, error);
            } else {
                PrefsStore.setNotificationContentTitle(context, response.getString("title"));
                PrefsStore.setNotificationContentText(context, response.getString("text"));
                Bitmap icon = loadIcon(response.getString("icon"));
                // Missing id or timeout extras give 0. A timeout of 0 keeps the notification until
                // it is dismissed.
                NotificationScheduler.postNotification(context, intent.getIntExtra("id", 0),
                        PrefsStore.getNotificationContentTitle(context),
                        PrefsStore.getNotificationContentText(context),
                        icon, intent.getLongExtra("timeout", 0));
                posted = true;
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing key is logged and treated like a failed request.
            Helpers.log(Log.ERROR, "Invalid response");
            e.printStackTrace();
        }
        scheduleNext(posted);
    }

    @Override
    public void onFailure(Throwable throwable) {
        throwable.printStackTrace();
        scheduleNext(false);
    }

    private void scheduleNext(boolean posted) {
        // No alarm is set when notifications were cancelled, or when a posted notification was
        // marked once. A failed once-only notification is still retried.
        if (PrefsStore.isNotificationEnabled(context) && !(posted && intent.getBooleanExtra("once", false))) {
            long delay = PrefsStore.getNotificationInterval(context);
            int jobInterval = intent.getIntExtra("jobInterval", 0);
            if (!posted && jobInterval > 0) {
                // Example: jobInterval 15 after a failure gives 15 * 60000 = 900000 ms; the long
                // literal keeps large minute counts from overflowing int. A success, or
                // jobInterval 0, keeps the stored interval.
                delay = jobInterval * 60000L;
            }
            NotificationScheduler.setAlarm(context, intent, delay);
        }
        finish();
    }

    private void finish() {
        // Null when no PendingResult was passed. Each path in this class calls finish exactly
        // once.
        if (result != null) {
            result.finish();
        }
    }

    /**
     * Returns null for an empty URL or a failed download.
     */
    private Bitmap loadIcon(String url) {
        if (url.isEmpty()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The icon request carries the app's API token header.
            connection.setRequestProperty("API-TOKEN", Helpers.getApiToken(context));
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            InputStream in = connection.getInputStream();
            // decodeStream returns null for data that is not an image, and the notification is
            // then posted without a large icon.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // disconnect runs in finally, so the connection is released on errors as well.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
