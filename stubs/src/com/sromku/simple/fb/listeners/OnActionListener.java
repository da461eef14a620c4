/*
 * Stand-in for Simple Facebook's OnActionListener (com.sromku.simple.fb.listeners), which no
 * registry serves: hears how a Facebook action goes (onThinking when it starts, then onComplete
 * with the result, or onFail / onException). Called on the main thread.
 */
package com.sromku.simple.fb.listeners;

public abstract class OnActionListener<T> {

    public void onThinking() {
    }

    public void onComplete(T response) {
    }

    public void onFail(String reason) {
    }

    public void onException(Throwable throwable) {
    }
}
