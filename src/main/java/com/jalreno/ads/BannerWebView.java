package com.jalreno.ads;

import android.content.Context;
import android.webkit.WebView;

class BannerWebView extends WebView {

        public BannerWebView(AdJalrenoBannerPreference aPref, Context context) {
            super(context);
            preference = aPref;
        }

        final AdJalrenoBannerPreference preference;
        private boolean attached;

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
            // Remove all pending messages/runnables to prevent
            // them to be executed on a dead view
            if (getHandler() != null) {
                getHandler().removeCallbacksAndMessages(null);
            }
            super.onDetachedFromWindow();
            attached = false;
        }

    }
