/*
 * App-implemented listener for a video: ready, failed with a message, or interrupted.
 */
package com.jalreno.ads;

/**
 * State of a requested video, reported on worker threads.
 */
public interface IVideoStateEvents {
    void onReady();
    void onFail(String message);
    void onInterrupted();
}
