/*
 * Referrer broadcasts are handled by Helpers first, then the same context and intent are forwarded
 * to the interceptor registered through AdJalrenoSDK.interceptInstallReferrerIntent, when one is
 * set.
 */
package com.jalreno.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class AppInstallTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Helpers.handleInstallReferrer(context, intent);
        IInstallReferrerReceiver interceptor = AdSdkCore.referrerReceiver;
        if(interceptor != null)
            interceptor.onReceive(context, intent);
    }

}
