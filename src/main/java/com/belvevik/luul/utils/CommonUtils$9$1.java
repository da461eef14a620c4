package com.belvevik.luul.utils;

import com.belvevik.luul.activities.ControlActivity;

class CommonUtils$9$1 implements Runnable {
    private final ControlActivity context;

    CommonUtils$9$1(CommonUtils$9 parent, ControlActivity activity) {
        this.context = activity;
    }

    @Override
    public void run() {
        // Runs on a background thread and only posts the ad load back to the UI thread.
        context.runOnUiThread(new CommonUtils$9$1$1(this, this.context));
    }
}
