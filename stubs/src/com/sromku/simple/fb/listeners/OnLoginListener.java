/*
 * Stand-in for Simple Facebook's OnLoginListener (com.sromku.simple.fb.listeners), which no
 * registry serves: hears how a login goes. Called on the main thread.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

public interface OnLoginListener {

    void onThinking();

    void onLogin();

    void onNotAcceptingPermissions(Permission.Type type);

    void onFail(String reason);

    void onException(Throwable throwable);
}
