/*
 * Runs again and again on the controller's Timer. Each tick checks the activity and then the
 * network. On the first tick with a connection, it stops polling, wakes any threads waiting on the
 * controller, and calls the task on the timer thread, so a task that touches views must switch to
 * the main thread itself.
 */
package com.jalreno.ads;

import android.app.Activity;

import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * Timer task that waits for a network connection, then runs its Callable once.
 */
class CallWhenOnlineTask extends TimerTask {
    final AdSdkCore controller;
    final Callable task;

    CallWhenOnlineTask(AdSdkCore controller, Callable task) {
        this.controller = controller;
        this.task = task;
    }

    @Override
    public void run() {
        final Activity activity = controller.activity;

        // If the activity is gone, polling stops and waiters wake without running the task.
        if (activity == null || activity.isFinishing()) {
            controller.stopPolling();
            controller.wakeWaiters();
            return;
        }

        if (!Utils.isNetworkAvailable(controller.activity)) {
            // With no network, it simply waits for the next tick.
            return;
        }

        // Polling stops before the task runs, so the task runs only once.
        controller.stopPolling();
        controller.wakeWaiters();

        try {
            // The task's result is thrown away; because the Callable is a raw type, any result
            // type is accepted.
            task.call();
        } catch (Exception e) {
            // Caught so an exception cannot escape run and cancel the Timer thread.
            e.printStackTrace();
        }
    }
}
