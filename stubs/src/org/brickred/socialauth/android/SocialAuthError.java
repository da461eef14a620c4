/*
 * Stand-in for SocialAuth for Android's SocialAuthError (org.brickred.socialauth.android), which no
 * registry serves: why a sign-in or a data call failed.
 */
package org.brickred.socialauth.android;

public class SocialAuthError extends Exception {

    private static final long serialVersionUID = 1L;

    public SocialAuthError(String message) {
        super(message);
    }
}
