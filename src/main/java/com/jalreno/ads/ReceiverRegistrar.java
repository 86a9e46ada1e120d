/*
 * The same Runnable serves two roles. First it blocks until AdSdkCore.instance is set. Then, under
 * the receivers lock, it gives up, re-posts itself to the core's handler, or registers an
 * InitReceiver carrying the action. When it runs again after being re-posted, the posted flag
 * sends it straight to action.call().
 */
package com.jalreno.ads;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import java.util.concurrent.Callable;

/**
 * Runs a queued call once the SDK is initialized, on the main thread. It waits until the core
 * exists, then registers an InitReceiver for ACTION_INITIALIZED, or runs the call at once when
 * initialization has already happened.
 */
class ReceiverRegistrar implements Runnable {
    final Callable action;
    /**
     * Set when the call is posted to the main thread to run there directly.
     */
    private boolean posted;

    ReceiverRegistrar(Callable action) {
        this.action = action;
    }

    @Override
    public void run() {
        if (posted) {
            try {
                // Exceptions from the action are printed and swallowed, so none reaches the
                // handler's looper.
                action.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        AdSdkCore core;
        synchronized (AdSdkCore.waitLock) {
            // The loop checks again after every wake-up, so a spurious or unrelated notify never
            // lets a null core through.
            while ((core = AdSdkCore.instance) == null) {
                try {
                    AdSdkCore.waitLock.wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait and drops the action without running it.
                    return;
                }
            }
        }
        Context context = core.activity.getApplicationContext();
        synchronized (core.receivers) {
            if (AdSdkCore.receiversUnregistered) {
                return;
            }
            if (AdSdkCore.initialized) {
                posted = true;
                core.handler.post(this);
                return;
            }
            InitReceiver receiver = new InitReceiver(action);
            core.receivers.add(receiver);
            IntentFilter filter = new IntentFilter(InitReceiver.ACTION_INITIALIZED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Registering on the application context keeps the receiver from being tied to the
                // activity's lifetime.
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }
    }
}
