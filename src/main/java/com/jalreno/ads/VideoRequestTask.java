/*
 * Runnable that performs the video request held by a NetworkCheckTask, reading its videoAd,
 * context and listener when it runs, not when it is built.
 */
package com.jalreno.ads;

class VideoRequestTask implements Runnable {
    VideoRequestTask(NetworkCheckTask owner) {
        this.owner = owner;
    }

    final NetworkCheckTask owner;

    @Override
    public void run() {
        // Loads owner's videoAd with the application context of owner.context and owner's events
        // listener.
        owner.videoAd.requestVideo(owner.context.getApplicationContext(), owner.eventsListener);
    }
}
