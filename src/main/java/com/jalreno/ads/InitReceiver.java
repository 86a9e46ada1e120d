/*
 * Handles two kinds of broadcast: the SDK's initialized action, which is handled once, and any
 * other intent, which goes to Helpers.handlePackageAdded. On the initialized action it unregisters
 * itself and drops itself from the core's receivers list. It then runs the optional callback,
 * printing any exception so none escapes onReceive.
 */
package com.jalreno.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Callable;

class InitReceiver extends BroadcastReceiver {

    public static final String ACTION_INITIALIZED = "com.jalreno.ads.initialized";
    private Callable callback;

    public InitReceiver() {
    }

    /**
     * @param _callback - this callback will be invoked upon receiving the action.
     */
    public InitReceiver(Callable _callback) {
        super();
        callback = _callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_INITIALIZED.equals(intent.getAction())) {
            context.unregisterReceiver(this);
            AdSdkCore core = AdSdkCore.instance;
            if (core != null) {
                core.receivers.remove(this);
            }
            try {
                if (callback != null) callback.call();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Helpers.handlePackageAdded(context, intent);
        }
    }
}
