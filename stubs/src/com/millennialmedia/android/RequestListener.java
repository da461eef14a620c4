/*
 * Stand-in for the Millennial Media SDK's RequestListener (com.millennialmedia.android), which no
 * registry serves: the callbacks of an ad view. The stand-in only ever calls requestFailed.
 */
package com.millennialmedia.android;

public interface RequestListener {

    void MMAdOverlayClosed(MMAd ad);

    void MMAdOverlayLaunched(MMAd ad);

    void MMAdRequestIsCaching(MMAd ad);

    void onSingleTap(MMAd ad);

    void requestCompleted(MMAd ad);

    void requestFailed(MMAd ad, MMException exception);
}
