/*
 * Deferred call holding one AdSdkCore; invoking it runs that core's fetchRemoteSettings on the
 * calling thread and returns null.
 */
package com.jalreno.ads;

import java.util.concurrent.Callable;

/**
 * Wraps fetchRemoteSettings as a Callable so it can run once the network is available.
 */
class SettingsFetchTask implements Callable<Void> {
    final AdSdkCore controller;

    SettingsFetchTask(AdSdkCore controller) {
        this.controller = controller;
    }

    @Override
    public Void call() {
        controller.fetchRemoteSettings();
        return null;
    }
}
