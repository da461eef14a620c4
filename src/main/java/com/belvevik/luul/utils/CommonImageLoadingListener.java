package com.belvevik.luul.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belvevik.luul.NbsBaseApplication;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads a second URI into the same view when the first one fails, e.g. the remote photo URL when
 * a locally cached copy cannot be read.
 */
public class CommonImageLoadingListener extends SimpleImageLoadingListener {

    private final String fallbackUrl;
    private final ImageView target;

    public CommonImageLoadingListener(String fallbackUrl, ImageView target) {
        this.fallbackUrl = fallbackUrl;
        this.target = target;
    }

    /**
     * Falls back only when there is a different URI to try and the view still shows the failed
     * one (its tag is set to the URI before loading, and a recycled row carries a new tag).
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (TextUtils.isEmpty(fallbackUrl) || fallbackUrl.equals(imageUri) || target == null) {
            return;
        }
        Object tag = target.getTag();
        if (tag != null && !tag.equals(imageUri)) {
            return;
        }
        NbsBaseApplication.getImageLoaderNew().displayImage(fallbackUrl, target);
    }
}
