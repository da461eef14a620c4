/*
 * Stand-in for Google Play services' LocationListener (com.google.android.gms.location), which no
 * registry serves in a version with LocationClient: hears the locations LocationClient delivers.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
