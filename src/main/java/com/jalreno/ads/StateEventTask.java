/*
 * Defers one video request: when run, it passes the stored events listener to
 * AdJalrenoSDK.requestDeferredVideo and returns null.
 */
package com.jalreno.ads;

import java.util.concurrent.Callable;

final class StateEventTask implements Callable {
    final IVideoStateEvents events;

    StateEventTask(IVideoStateEvents events) {
        this.events = events;
    }

    @Override
    public Void call() {
        AdJalrenoSDK.requestDeferredVideo(events);
        return null;
    }
}
