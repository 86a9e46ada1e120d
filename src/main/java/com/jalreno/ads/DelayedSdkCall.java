/*
 * Wraps one notification-scheduling call so it can run later: the six constructor values are kept
 * and handed, in the same order, to AdJalrenoSDK.scheduleNotification when call runs, which always
 * returns null.
 */
package com.jalreno.ads;

import java.util.concurrent.Callable;

final class DelayedSdkCall implements Callable {
    final int interval;
    final int start;
    final int jobInterval;
    final long timeout;
    final boolean once;
    final int id;

    DelayedSdkCall(int interval, int start, int jobInterval, long timeout, boolean once, int id) {
        this.interval = interval;
        this.start = start;
        this.jobInterval = jobInterval;
        this.timeout = timeout;
        this.once = once;
        this.id = id;
    }

    @Override
    public Void call() {
        AdJalrenoSDK.scheduleNotification(interval, start, jobInterval, timeout, once, id);
        return null;
    }
}
