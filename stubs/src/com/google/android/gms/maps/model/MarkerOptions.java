/*
 * Stand-in for Google Maps Android API v2's MarkerOptions (com.google.android.gms.maps.model),
 * which no registry serves in a version this tree can use: keeps a marker's position and title.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng mPosition;
    private String mTitle;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
