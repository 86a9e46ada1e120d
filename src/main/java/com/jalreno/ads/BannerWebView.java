package com.jalreno.ads;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

class BannerWebView extends WebView {

        public BannerWebView(AdJalrenoBannerPreference preference, Context context) {
            super(context);
            this.preference = preference;
        }

        final AdJalrenoBannerPreference preference;
        private boolean attached;
        // The runnables posted through this view, the only ones removed on detach. The list is
        // made on the first post, which may come while WebView's constructor runs.
        private List<Runnable> posted;

        private synchronized void remember(Runnable action) {
            if (posted == null) posted = new ArrayList<>();
            posted.add(action);
        }

        @Override
        public boolean post(Runnable action) {
            remember(action);
            return super.post(action);
        }

        @Override
        public boolean postDelayed(Runnable action, long delayMillis) {
            remember(action);
            return super.postDelayed(action, delayMillis);
        }

        @Override
        protected void onAttachedToWindow() {
            // Guards against repeated attach calls starting the refresh timer twice. The flag is
            // cleared on detach, so reattaching starts it again.
            if (attached) return;
            super.onAttachedToWindow();
            preference.startTimer();
            attached = true;
        }

        @Override
        protected void onDetachedFromWindow() {
            // Stops the refresh timer before the view leaves the window.
            Helpers.stopTimer(preference.refreshTimer);
            // Remove this view's pending runnables to prevent them to be executed on a dead
            // view; the window's handler also holds other views' and the framework's work
            synchronized (this) {
                if (posted != null) {
                    for (Runnable action : posted) {
                        removeCallbacks(action);
                    }
                    posted.clear();
                }
            }
            super.onDetachedFromWindow();
            attached = false;
        }

    }
