/*
 * Stand-in for the Millennial Media SDK's MMRequest (com.millennialmedia.android), which no
 * registry serves: the targeting data of an ad request; the callers set none.
 */
package com.millennialmedia.android;

public class MMRequest {
}
