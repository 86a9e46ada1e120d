package com.jalreno.ads;

import java.util.concurrent.Callable;

/**
 * Wraps init so it can run later as a Callable, for example from CallWhenOnlineTask.
 */
class InitSdkTask implements Callable<Void> {
    final AdSdkCore controller;
    final IInitSDKEvents listener;

    InitSdkTask(AdSdkCore controller, IInitSDKEvents listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public Void call() {
        controller.init(listener);
        return null;
    }
}
