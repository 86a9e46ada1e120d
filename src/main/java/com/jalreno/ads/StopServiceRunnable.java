/*
 * Runnable that stops the given AppInstallTrackingService, so the stop can be posted to run later.
 */
package com.jalreno.ads;

class StopServiceRunnable implements Runnable {
    final AppInstallTrackingService service;

    StopServiceRunnable(AppInstallTrackingService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.stopSelf();
    }
}
