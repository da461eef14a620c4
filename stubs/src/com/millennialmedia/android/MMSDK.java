/*
 * Stand-in for the Millennial Media SDK's MMSDK (com.millennialmedia.android), which no registry
 * serves. Ads are not served by these stand-ins: initialize does nothing, getDefaultAdId gives the
 * fixed view id used for ad views.
 */
package com.millennialmedia.android;

import android.content.Context;

public final class MMSDK {

    private static final int DEFAULT_AD_ID = 0x004d4d01;

    private MMSDK() {
    }

    public static void initialize(Context context) {
    }

    public static int getDefaultAdId() {
        return DEFAULT_AD_ID;
    }
}
