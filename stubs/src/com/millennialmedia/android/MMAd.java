/*
 * Stand-in for the Millennial Media SDK's MMAd (com.millennialmedia.android), which no registry
 * serves: the ad a RequestListener callback is about (MMAdView or MMInterstitial).
 */
package com.millennialmedia.android;

public interface MMAd {
}
