package com.jalreno.ads;

import static com.jalreno.ads.SdkTestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import adserver.AdServer;

/** A10: setNotification schedules, the due alarm posts the server's notification, cancelNotification removes it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    AdServer server;
    Activity activity;
    ShadowAlarmManager alarms;
    ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        server = SdkTestSupport.server();
        SdkTestSupport.resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The only alarm is due in about `minutes` from now. */
    ShadowAlarmManager.ScheduledAlarm alarmIn(int minutes) {
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(minutes * 60000L, alarm.triggerAtTime - System.currentTimeMillis(), 30000);
        return alarm;
    }

    /** Fires the alarm and waits until the answer is handled (a new alarm set, or the time runs out). */
    void fire(ShadowAlarmManager.ScheduledAlarm alarm, boolean expectNext) {
        server.clearRecords();
        alarms.fireAlarm(alarm);
        assertTrue(await(() -> !server.requests("notification").isEmpty(), 10000));
        await(() -> !alarms.getScheduledAlarms().isEmpty(), expectNext ? 10000 : 500);
    }

    @Test
    public void setNotificationSchedulesAndPostsTheServersNotification() {
        server.id = 42;
        SdkTestSupport.initialize(activity);
        AdJalrenoSDK.setNotification(60, 5, 10, 0L, false, 7);
        assertEquals(7, PrefsStore.getNotificationId(activity));
        assertEquals(3600000L, PrefsStore.getNotificationInterval(activity));
        assertEquals(5, PrefsStore.getNotificationDelay(activity));
        assertTrue(PrefsStore.isNotificationEnabled(activity));

        fire(alarmIn(5), true);
        AdServer.Request request = server.requests("notification").get(0);
        assertEquals("42", request.params.get("id"));
        assertEquals(activity.getPackageName(), request.params.get("package"));
        Notification n = notifications.getNotification(7);
        assertEquals(server.notificationTitle, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(server.notificationText, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(n.getLargeIcon());
        // shown again after the interval
        alarmIn(60);

        AdJalrenoSDK.cancelNotification(activity);
        assertNull(notifications.getNotification(7));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(PrefsStore.isNotificationEnabled(activity));
        server.clearRecords();
        // an alarm already under way posts nothing
        activity.sendBroadcast(new Intent(activity, NotificationScheduler.class).putExtra("id", 7));
        await(() -> false, 500);
        assertNull(notifications.getNotification(7));
        assertTrue(server.requests("notification").isEmpty());
    }

    @Test
    public void onceFailuresDefaultsAndTheServerSwitch() {
        server.settings.put("notificationsEnabled", false);
        SdkTestSupport.initialize(activity);
        AdJalrenoSDK.setNotification(60, 5, 10, 0L, true, 3);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        SdkTestSupport.resetSdk();
        server.reset();
        SdkTestSupport.initialize(activity);
        AdJalrenoSDK.setNotification(0, 1, 10, 0L, true, 3);
        assertEquals(AlarmManager.INTERVAL_DAY, PrefsStore.getNotificationInterval(activity));
        // a failed request is tried again after jobInterval
        server.tokens.remove(AdServer.DEFAULT_TOKEN);
        try {
            fire(alarmIn(1), true);
        } finally {
            server.tokens.add(AdServer.DEFAULT_TOKEN);
        }
        assertNull(notifications.getNotification(3));
        // empty content: the defaults, no large icon; shown once, so no next alarm
        server.notificationTitle = "";
        server.notificationText = "";
        server.notificationIcon = "";
        fire(alarmIn(10), false);
        Notification n = notifications.getNotification(3);
        assertEquals(Utils.getApplicationName(activity), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Pull down this notification bar to learn more...",
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(n.getLargeIcon());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
