/*
 * Loads an interstitial ad on the activity, with both flags false, when run; InterstitialAdThread
 * posts it to the UI thread, and any exception it throws is discarded.
 */
package com.belvevik.luul.utils;

import com.belvevik.luul.activities.ControlActivity;

class InterstitialAdLoad implements Runnable {
    private final ControlActivity context;

    InterstitialAdLoad(ControlActivity activity) {
        this.context = activity;
    }

    @Override
    public void run() {
        try {
            this.context.loadInterstitialAd(false, false);
        } catch (Exception e) {
            // nothing to do here..
        }
    }
}
