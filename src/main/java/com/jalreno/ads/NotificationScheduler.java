/*
 * scheduleAlarmInBackground stores the settings in PrefsStore and sets the first alarm, with the
 * job parameters packed into the intent extras. The alarm delivers that intent to onReceive, which
 * POSTs the notification request and hands the still-open broadcast to
 * NotificationResponseHandler. The handler calls postNotification, then setAlarm with the same
 * intent, so one intent carries the job from alarm to alarm. The PrefsStore enabled flag is the
 * shared switch checked at each step, and the notification id is also the alarm's request code.
 */
package com.jalreno.ads;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * The notification ad unit. Scheduling stores the settings and sets an alarm; this class is also
 * the receiver of that alarm: it asks the server for the notification and posts it, then sets the
 * next alarm unless the notification is shown once only.
 * Times: start and jobInterval in minutes, interval in minutes (stored in ms), timeout in ms.
 */
public class NotificationScheduler extends BroadcastReceiver {
    /**
     * Default time between two notifications, in ms.
     */
    static final long INTERVAL_1_DAY = AlarmManager.INTERVAL_DAY;
    /**
     * Channel id used from API 26; postNotification creates the channel on every post.
     */
    static final String CHANNEL_ID = "com.jalreno.ads.notifications";

    /**
     * A public no-argument constructor lets the system instantiate this receiver when a broadcast
     * arrives.
     */
    public NotificationScheduler() {
    }

    /**
     * The first notification is due start minutes from now, the next ones every interval minutes
     * (a day when interval is not positive). A failed request is tried again after jobInterval
     * minutes (at the next interval when not positive). A posted notification is removed after
     * timeout ms (kept when not positive, needs API 26). appId is sent to the server.
     */
    void scheduleAlarmInBackground(Context context, int id, int interval, int start, int jobInterval,
                                   long timeout, int appId, boolean once, boolean enabled) {
        PrefsStore.setNotificationId(context, id);
        // Example: interval 30 stores 30 * 60000 = 1800000 ms; an interval of 0 or less stores one
        // day.
        PrefsStore.setNotificationInterval(context, interval > 0 ? interval * 60000L : INTERVAL_1_DAY);
        // start is stored in minutes, unlike the interval.
        PrefsStore.setNotificationDelay(context, start);
        // Stored before the alarm is set, so the receiver and the response handler see the new
        // value.
        PrefsStore.setNotificationEnabled(context, enabled);
        // These extras travel with the alarm and come back in onReceive and the response handler.
        // That is how a later run knows its id, app id, retry interval, timeout and once flag.
        Intent intent = new Intent(context, NotificationScheduler.class)
                .putExtra("id", id)
                .putExtra("appId", appId)
                .putExtra("jobInterval", jobInterval)
                .putExtra("timeout", timeout)
                .putExtra("once", once);
        // A start of 0 makes the alarm due at once.
        setAlarm(context, intent, start * 60000L);
    }

    /**
     * Removes the notification and its alarm; an alarm already running posts nothing.
     */
    static void cancelNotification(Context context, int id) {
        // Cleared first, so a request already in flight finds the flag off and neither posts nor
        // reschedules.
        PrefsStore.setNotificationEnabled(context, false);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
        // FLAG_NO_CREATE only looks up an existing PendingIntent. A bare intent matches the
        // scheduled one because PendingIntent matching ignores extras, and the request code id
        // selects it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id,
                new Intent(context, NotificationScheduler.class), PendingIntent.FLAG_NO_CREATE | immutableFlag());
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * The notification id is the request code, so each id has its own alarm.
     */
    static void setAlarm(Context context, Intent intent, long delayMillis) {
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent for this id, so a
        // reschedule carries the new settings.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, intent.getIntExtra("id", 0),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A one-shot wall-clock alarm that wakes the device; from API 19 the system may deliver it
        // late. Later alarms come only from the next setAlarm call.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pendingIntent);
    }

    private static int immutableFlag() {
        // FLAG_IMMUTABLE exists from API 23 and is required for apps targeting API 31 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    static void postNotification(Context context, int id, String title, String text, Bitmap icon, long timeout) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification needs a channel, and setTimeoutAfter is only available on
        // that path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Recommended apps",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
            if (timeout > 0) {
                builder.setTimeoutAfter(timeout);
            }
        } else {
            builder = new Notification.Builder(context);
        }
        int smallIcon = PrefsStore.getNotificationIcon(context);
        // A stored icon id of 0 falls back to the app's own icon. Auto-cancel removes the
        // notification when it is tapped.
        builder.setSmallIcon(smallIcon != 0 ? smallIcon : context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        // Posting again with the same id replaces the earlier notification.
        manager.notify(id, builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is used because the response handler keeps it after this call
        // returns.
        Context appContext = context.getApplicationContext();
        // Checked before goAsync, so a disabled run returns and the broadcast ends normally.
        if (!PrefsStore.isNotificationEnabled(appContext)) {
            return;
        }
        // The request runs on its own thread; the broadcast stays open until it is answered.
        PendingResult result = goAsync();
        // appId goes out as the id parameter; a missing extra sends 0.
        new HttpRequester().postAsync(appContext, AdSdkCore.getApiUrl(appContext) + "notification",
                new NotificationResponseHandler(appContext, intent, result),
                Helpers.withDefaultParams(appContext,
                        new StringPair("package", appContext.getPackageName()),
                        new StringPair("id", intent.getIntExtra("appId", 0) + "")));
    }
}
