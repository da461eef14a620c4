package com.belvevik.luul.utils;

import com.belvevik.luul.activities.ControlActivity;

class CommonUtils$8$1 implements Runnable {
    private final ControlActivity context;

    CommonUtils$8$1(CommonUtils$8 parent, ControlActivity activity) {
        this.context = activity;
    }

    @Override
    public void run() {
        // Runs on a background thread and only posts the ad load back to the UI thread.
        this.context.runOnUiThread(new CommonUtils$8$1$1(this, this.context));
    }
}
