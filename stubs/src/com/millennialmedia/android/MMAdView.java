/*
 * Stand-in for the Millennial Media SDK's MMAdView (com.millennialmedia.android), which no
 * registry serves. A plain empty view: no ad is ever served, so getAd() tells the listener,
 * on the main thread, requestFailed with an MMException saying that no ad was served.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MMAdView extends FrameLayout implements MMAd {

    private String mApid;
    private RequestListener mListener;

    public MMAdView(Context context) {
        super(context);
    }

    public void setApid(String apid) {
        mApid = apid;
    }

    /** The callers set no targeting data: there is nothing to keep. */
    public void setMMRequest(MMRequest request) {
    }

    /** No ad is served: the requested width in dp is not used. */
    public void setWidth(int width) {
    }

    /** No ad is served: the requested height in dp is not used. */
    public void setHeight(int height) {
    }

    public void setListener(RequestListener listener) {
        mListener = listener;
    }

    public void getAd() {
        failLater(mListener, this, mApid);
    }

    /** Tells the listener, on the main thread, that no ad was served for the ad (also MMInterstitial's). */
    static void failLater(final RequestListener listener, final MMAd ad, final String apid) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.requestFailed(ad, new MMException("No ad served (stand-in, apid " + apid + ")"));
            }
        });
    }
}
