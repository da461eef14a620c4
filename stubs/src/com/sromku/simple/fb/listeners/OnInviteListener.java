/*
 * Stand-in for Simple Facebook's OnInviteListener (com.sromku.simple.fb.listeners), which no
 * registry serves: hears how an invitation to friends went. (The app makes one but sends no
 * invitation, so the stand-in SimpleFacebook has no call that uses it.)
 */
package com.sromku.simple.fb.listeners;

import java.util.List;

public interface OnInviteListener {

    void onComplete(List<String> invitedFriends, String requestId);

    void onCancel();

    void onFail(String reason);

    void onException(Throwable throwable);
}
