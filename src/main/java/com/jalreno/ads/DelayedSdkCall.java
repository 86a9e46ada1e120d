package com.jalreno.ads;

import java.util.concurrent.Callable;

/**
 * Holds the arguments of a deferred notification request and passes them unchanged to the internal
 * SDK call when invoked.
 */
final class DelayedSdkCall implements Callable {
    final int mode;
    final int width;
    final int height;
    final long delayMillis;
    final boolean enabled;
    final int flags;

    DelayedSdkCall(int mode, int width, int height, long delayMillis, boolean enabled, int flags) {
        this.mode = mode;
        this.width = width;
        this.height = height;
        this.delayMillis = delayMillis;
        this.enabled = enabled;
        this.flags = flags;
    }

    @Override
    public Void call() {
        AdJalrenoSDK.scheduleNotification(mode, width, height, delayMillis, enabled, flags);
        return null;
    }
}
