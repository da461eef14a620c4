/*
 * Stand-in for SocialAuth for Android's SocialAuthListener (org.brickred.socialauth.android),
 * which no registry serves: hears the answer of a SocialAuthAdapter ...Async call (the provider
 * id and the data). Called on the main thread.
 */
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {

    void onExecute(String provider, T t);

    void onError(SocialAuthError error);
}
