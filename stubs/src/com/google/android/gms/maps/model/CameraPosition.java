/*
 * Stand-in for Google Maps Android API v2's CameraPosition (com.google.android.gms.maps.model),
 * which no registry serves in a version this tree can use: the point the map is centred on and
 * its zoom level.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
