/*
 * Stand-in for Google Play services' LocationClient (com.google.android.gms.location), which no
 * registry serves (the served play-services-location versions have no LocationClient). It needs
 * no Play services: it passes on the device's locations from Android's LocationManager.
 * connect() reports onConnected on the main thread; requestLocationUpdates registers with every
 * location provider except "passive" and hands the newest last known location to the listener
 * at once (posted on the main thread); removeLocationUpdates unregisters; disconnect unregisters
 * all and ends the connection. Callbacks run on the main thread. No fused location, no
 * geofencing; the priority is not looked at. The app asks only when it is connected, once per
 * client, and holds the location permissions.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

    private final Context mContext;
    private final ConnectionCallbacks mConnectionCallbacks;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, android.location.LocationListener> mListeners =
            new HashMap<LocationListener, android.location.LocationListener>();
    private boolean mConnecting;
    private boolean mConnected;

    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
                          OnConnectionFailedListener connectionFailedListener) {
        mContext = context;
        mConnectionCallbacks = connectionCallbacks;
    }

    @Override
    public void connect() {
        mConnecting = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mConnecting = false;
                mConnected = true;
                mConnectionCallbacks.onConnected(null);
            }
        });
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public boolean isConnecting() {
        return mConnecting;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener androidListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        mListeners.put(listener, androidListener);

        Location newest = null;
        for (String provider : lm.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            lm.requestLocationUpdates(provider, request.getFastestInterval(), 0f, androidListener,
                    Looper.getMainLooper());
            Location last = lm.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                newest = last;
            }
        }
        if (newest != null) {
            final Location location = newest;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListeners.containsKey(listener)) {
                        listener.onLocationChanged(location);
                    }
                }
            });
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener androidListener = mListeners.remove(listener);
        if (androidListener != null) {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            lm.removeUpdates(androidListener);
        }
    }

    public void disconnect() {
        for (LocationListener listener : new ArrayList<LocationListener>(mListeners.keySet())) {
            removeLocationUpdates(listener);
        }
        mConnecting = false;
        mConnected = false;
    }
}
