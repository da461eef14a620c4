/*
 * Stand-in for Google Play services' LocationRequest (com.google.android.gms.location), which no
 * registry serves in a version with LocationClient: the intervals asked for. The LocationClient
 * stand-in uses the fastest interval as the minimum time between Android location updates; it
 * looks at neither the priority nor the interval.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long mFastestInterval = 600000L;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    long getFastestInterval() {
        return mFastestInterval;
    }
}
