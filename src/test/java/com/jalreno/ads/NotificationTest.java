/*
 * Robolectric tests of the SDK's notification scheduling. Each test resets the local AdServer and
 * the static SDK state, initialises the SDK and calls setNotification. It then drives the single
 * RTC_WAKEUP alarm by hand through fire, which checks the alarm's due time, fires it and waits on
 * the main looper until the server has received a notification request. The posted notification is
 * read back from the shadow NotificationManager by the id given to setNotification. The remaining
 * alarm list shows whether a repeat was scheduled.
 */
package com.jalreno.ads;

import static com.jalreno.ads.SdkTestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import adserver.AdServer;

/** setNotification schedules, the due alarm posts the server's notification, cancelNotification removes it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    AdServer server;
    Activity activity;
    /**
     * Shadows of the activity's alarm and notification services, so the tests can read and fire
     * alarms at once instead of waiting for real time.
     */
    ShadowAlarmManager alarms;
    ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        server = SdkTestSupport.server();
        // The server is reset first, then the static SDK fields, so every test starts from default
        // server answers and an uninitialised SDK.
        SdkTestSupport.resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Fires the only alarm, due in about `minutes`, and waits for the answer to be handled. */
    void fire(int minutes, boolean expectNext) {
        // The helper relies on exactly one pending alarm, so peekNextScheduledAlarm is that alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The due time is compared with now within 30 seconds: for minutes = 5 the expected gap is
        // 300000 ms, and anything from 270000 to 330000 passes.
        assertEquals(minutes * 60000L, alarm.triggerAtTime - System.currentTimeMillis(), 30000);
        // Old records are cleared so the notification request awaited below is the one this alarm
        // caused.
        server.clearRecords();
        alarms.fireAlarm(alarm);
        assertTrue(await(() -> !server.requests("notification").isEmpty(), 10000));
        // The result is ignored. This only leaves time for the next alarm to be scheduled, 10 s
        // when one is expected and 0.5 s when none should appear; callers check the alarm list
        // afterwards.
        await(() -> !alarms.getScheduledAlarms().isEmpty(), expectNext ? 10000 : 500);
    }

    String text(Notification n, String key) {
        // Reads the title or text from the extras; a missing key makes toString throw a
        // NullPointerException.
        return n.extras.getCharSequence(key).toString();
    }

    @Test
    public void setNotificationSchedulesAndPostsTheServersNotification() {
        server.id = 42;
        SdkTestSupport.initialize(activity);
        // As the asserts show, 60 minutes becomes a 3600000 ms interval, 5 is the first delay in
        // minutes, false means repeating and 7 is the notification id; the second test shows that
        // 10 is the retry delay after a failed request.
        AdJalrenoSDK.setNotification(60, 5, 10, 0L, false, 7);
        assertEquals(7, PrefsStore.getNotificationId(activity));
        assertEquals(3600000L, PrefsStore.getNotificationInterval(activity));
        assertEquals(5, PrefsStore.getNotificationDelay(activity));
        assertTrue(PrefsStore.isNotificationEnabled(activity));
        fire(5, true);
        AdServer.Request request = server.requests("notification").get(0);
        // The app id from the init answer (42) arrives as a string parameter, together with the
        // package name.
        assertEquals("42", request.params.get("id"));
        assertEquals(activity.getPackageName(), request.params.get("package"));
        Notification n = notifications.getNotification(7);
        assertEquals(server.notificationTitle, text(n, Notification.EXTRA_TITLE));
        assertEquals(server.notificationText, text(n, Notification.EXTRA_TEXT));
        // The server's default icon yields a large icon; the second test shows that an empty icon
        // gives none.
        assertNotNull(n.getLargeIcon());
        // shown again after the interval
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Repeating mode: the next alarm is one interval, 60 minutes, ahead.
        assertEquals(3600000L, alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis(), 30000);

        // Cancelling must both remove the posted notification and cancel the pending alarm.
        AdJalrenoSDK.cancelNotification(activity);
        assertNull(notifications.getNotification(7));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void onceFailuresAndDefaults() {
        SdkTestSupport.initialize(activity);
        AdJalrenoSDK.setNotification(0, 1, 10, 0L, true, 3);
        // An interval of 0 falls back to one day.
        assertEquals(AlarmManager.INTERVAL_DAY, PrefsStore.getNotificationInterval(activity));
        // a failed request is tried again after jobInterval
        server.tokens.remove(AdServer.DEFAULT_TOKEN);
        try {
            fire(1, true);
        } finally {
            // Restored in finally so a failing assertion cannot leave the token missing for the
            // rest of the test.
            server.tokens.add(AdServer.DEFAULT_TOKEN);
        }
        assertNull(notifications.getNotification(3));
        // empty content: the defaults and no large icon; shown once, so no next alarm
        server.notificationTitle = server.notificationText = server.notificationIcon = "";
        // The retry comes after the 10-minute jobInterval; with once set, no further alarm may
        // follow it.
        fire(10, false);
        Notification n = notifications.getNotification(3);
        assertEquals(Utils.getApplicationName(activity), text(n, Notification.EXTRA_TITLE));
        assertEquals("Pull down this notification bar to learn more...", text(n, Notification.EXTRA_TEXT));
        assertNull(n.getLargeIcon());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
