/*
 * App-implemented hook that the SDK passes referrer broadcasts on to, with the original context
 * and intent.
 */
package com.jalreno.ads;

import android.content.Context;
import android.content.Intent;

/**
 * Gets each INSTALL_REFERRER broadcast after the SDK has handled it.
 */
public interface IInstallReferrerReceiver {
    void onReceive(Context context, Intent intent);
}
