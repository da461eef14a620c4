package com.belvevik.luul.utils;

import com.belvevik.luul.activities.ControlActivity;

class TvInterstitialAdThread implements Runnable {
    private final ControlActivity context;

    TvInterstitialAdThread(TvStationClickListener parent, ControlActivity activity) {
        this.context = activity;
    }

    @Override
    public void run() {
        // Runs on a background thread and only posts the ad load back to the UI thread.
        context.runOnUiThread(new TvInterstitialAdLoad(this, this.context));
    }
}
