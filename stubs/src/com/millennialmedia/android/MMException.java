/*
 * Stand-in for the Millennial Media SDK's MMException (com.millennialmedia.android), which no
 * registry serves: why an ad request failed (here always: no ad is served).
 */
package com.millennialmedia.android;

public class MMException extends Exception {

    private static final long serialVersionUID = 1L;

    public MMException(String message) {
        super(message);
    }
}
