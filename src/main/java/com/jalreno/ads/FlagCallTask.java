package com.jalreno.ads;

import java.util.concurrent.Callable;

final class FlagCallTask implements Callable {
    final boolean flag;

    FlagCallTask(boolean flag) {
        this.flag = flag;
    }

    @Override
    public Void call() {
        AdJalrenoSDK.applyPersistentVideoMode(flag);
        return null;
    }
}
