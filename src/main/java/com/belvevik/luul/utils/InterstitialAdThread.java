/*
 * Runs on the plain background Thread that the click listeners start, and passes the ad load to
 * the activity's UI thread through runOnUiThread.
 */
package com.belvevik.luul.utils;

import com.belvevik.luul.activities.ControlActivity;

class InterstitialAdThread implements Runnable {
    private final ControlActivity context;

    InterstitialAdThread(ControlActivity activity) {
        this.context = activity;
    }

    @Override
    public void run() {
        this.context.runOnUiThread(new InterstitialAdLoad(this.context));
    }
}
