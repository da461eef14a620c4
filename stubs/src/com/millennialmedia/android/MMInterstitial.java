/*
 * Stand-in for the Millennial Media SDK's MMInterstitial (com.millennialmedia.android), which no
 * registry serves. No ad is ever served: fetch() tells the listener, on the main thread,
 * requestFailed with an MMException saying that no ad was served, and display() has nothing to show.
 */
package com.millennialmedia.android;

import android.content.Context;

public class MMInterstitial implements MMAd {

    private String mApid;
    private RequestListener mListener;

    public MMInterstitial(Context context) {
    }

    public void setApid(String apid) {
        mApid = apid;
    }

    /** The callers set no targeting data: there is nothing to keep. */
    public void setMMRequest(MMRequest request) {
    }

    public void setListener(RequestListener listener) {
        mListener = listener;
    }

    public void fetch() {
        MMAdView.failLater(mListener, this, mApid);
    }

    /**
     * @return false: there is never a fetched ad to show
     */
    public boolean display() {
        return false;
    }
}
