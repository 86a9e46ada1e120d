/*
 * Deferred call holding one AdJalrenoBannerPreference; each invocation calls the preference's
 * load() and returns null, since Callable<Void> still needs a return value.
 */
package com.jalreno.ads;

import java.util.concurrent.Callable;

/**
 * Queued by a banner preference created before ads were enabled; runs on the main thread once they
 * are. A released preference ignores it (load() needs the container).
 */
class PreferenceCallable implements Callable<Void> {
    final AdJalrenoBannerPreference preference;

    PreferenceCallable(AdJalrenoBannerPreference preference) {
        this.preference = preference;
    }

    @Override
    public Void call() {
        preference.load();
        return null;
    }
}
