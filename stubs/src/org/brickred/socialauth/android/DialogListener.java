/*
 * Stand-in for SocialAuth for Android's DialogListener (org.brickred.socialauth.android), which no
 * registry serves: hears how SocialAuthAdapter.authorize went. Called on the main thread.
 */
package org.brickred.socialauth.android;

import android.os.Bundle;

public interface DialogListener {

    void onComplete(Bundle values);

    void onError(SocialAuthError error);

    void onCancel();

    void onBack();
}
