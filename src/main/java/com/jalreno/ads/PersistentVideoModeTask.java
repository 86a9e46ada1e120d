/*
 * Deferred call that passes the flag fixed at construction to
 * AdJalrenoSDK.applyPersistentVideoMode when invoked; its result is always null.
 */
package com.jalreno.ads;

import java.util.concurrent.Callable;

final class PersistentVideoModeTask implements Callable {
    final boolean flag;

    PersistentVideoModeTask(boolean flag) {
        this.flag = flag;
    }

    @Override
    public Void call() {
        AdJalrenoSDK.applyPersistentVideoMode(flag);
        return null;
    }
}
