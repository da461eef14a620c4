/*
 * Stand-in for the old Google Play services GooglePlayServicesClient
 * (com.google.android.gms.common), which the served play-services 8.4.0 jars no longer hold:
 * the connect contract of LocationClient and its two callback interfaces. ConnectionResult is the
 * real class from play-services-basement.
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

    void connect();

    boolean isConnected();

    boolean isConnecting();

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
