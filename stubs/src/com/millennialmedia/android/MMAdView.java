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
    private MMRequest mRequest;
    private RequestListener mListener;

    public MMAdView(Context context) {
        super(context);
    }

    public void setApid(String apid) {
        mApid = apid;
    }

    public void setMMRequest(MMRequest request) {
        mRequest = request;
    }

    public void setListener(RequestListener listener) {
        mListener = listener;
    }

    public void getAd() {
        final RequestListener listener = mListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.requestFailed(MMAdView.this,
                        new MMException("No ad served (stand-in, apid " + mApid + ")"));
            }
        });
    }
}
