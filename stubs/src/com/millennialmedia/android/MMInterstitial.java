/*
 * Stand-in for the Millennial Media SDK's MMInterstitial (com.millennialmedia.android), which no
 * registry serves. No ad is ever served: fetch() tells the listener, on the main thread,
 * requestFailed with an MMException saying that no ad was served, and display() has nothing to show.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MMInterstitial implements MMAd {

    private String mApid;
    private MMRequest mRequest;
    private RequestListener mListener;

    public MMInterstitial(Context context) {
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

    public void fetch() {
        final RequestListener listener = mListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.requestFailed(MMInterstitial.this,
                        new MMException("No ad served (stand-in, apid " + mApid + ")"));
            }
        });
    }

    /**
     * @return false: there is never a fetched ad to show
     */
    public boolean display() {
        return false;
    }
}
