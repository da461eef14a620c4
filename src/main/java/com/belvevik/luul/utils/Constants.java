package com.belvevik.luul.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Values shared by several screens.
 */
public final class Constants {

    /**
     * Initial value of NbsBaseApplication.useCustomOfflineMsgMngt, before the config key
     * use_custom_offline_msg_mngt is applied. Off, like the other feature flags there.
     */
    public static final boolean USE_CUSTOM_OFFLINE_MSG_MNGMT = false;

    /**
     * Background of the dialog header rows built by the getHeader methods: a top-to-bottom
     * gradient through three dark greys. One instance is shared by every header.
     */
    public static final Drawable THREE_POINT_DARK_GRADIENT = new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            new int[] { 0xFF4A4A4A, 0xFF2B2B2B, 0xFF111111 });

    private Constants() {
    }
}
