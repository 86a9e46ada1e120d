/*
 * Static helpers that every SDK test calls in setUp and while waiting. server() returns the shared
 * running AdServer with its defaults restored. resetSdk() clears the SDK's static fields. await()
 * polls a condition while idling the main looper, so work the SDK posts there runs while the test
 * waits. initialize() combines the SDK call with such a wait on the initialized flag.
 */
package com.jalreno.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import adserver.AdServer;

/**
 * Shared setup of the ad SDK tests: the stand-in ad server, a clean SDK state between tests (its state is static and
 * Robolectric keeps one class loader for many tests) and waiting for work that ends on the main looper.
 */
public final class SdkTestSupport {
    private SdkTestSupport() {}

    /** Starts (or reuses) the stand-in server at the manifest's address and restores its defaults. */
    public static AdServer server() {
        AdServer server = AdServer.ensureStarted();
        server.reset();
        return server;
    }

    /** Forgets every static SDK state, as on a fresh process start. */
    public static void resetSdk() {
        AdJalrenoSDK.instance = null;
        AdSdkCore.instance = null;
        AdSdkCore.initializedInstance = null;
        AdSdkCore.session = null;
        AdSdkCore.initialized = false;
        // Cleared so a failed init in an earlier test does not show up as unregistered receivers
        // here.
        AdSdkCore.receiversUnregistered = false;
        AdSdkCore.adShowing = false;
        AdSdkCore.redirectAllowed = true;
        AdSdkCore.deviceId = null;
        AdSdkCore.referrerReceiver = null;
        AdJalrenoActivity.pendingAction = null;
        InterstitialWebView.setEnabled(false);
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean await(java.util.function.BooleanSupplier condition, long timeoutMillis) {
        // Polls every 20 ms, so a 10000 ms timeout allows up to 500 checks. Time spent idling is
        // not counted, so the real wait can be longer.
        for (long waited = 0; waited < timeoutMillis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
        // One last idle and check at the deadline, so work that finished during the final sleep
        // still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Initialises the SDK for the activity against the stand-in server and waits until the settings are applied. */
    public static void initialize(Activity activity) {
        AdJalrenoSDK.initialize(activity, false);
        // Throws instead of returning false, so a test cannot go on with an uninitialised SDK.
        if (!await(() -> AdSdkCore.initialized, 10000))
            throw new AssertionError("the SDK did not initialise");
    }
}
