/*
 * App-implemented callback for SDK initialization: success, or an error with a message.
 */
package com.jalreno.ads;

/**
 * Result of AdJalrenoSDK.initialize, reported on a worker thread.
 */
public interface IInitSDKEvents {
    void onSuccess();
    void onError(String message);
}
