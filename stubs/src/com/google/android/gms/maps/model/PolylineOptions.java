/*
 * Stand-in for Google Maps Android API v2's PolylineOptions (com.google.android.gms.maps.model),
 * which no registry serves in a version this tree can use: keeps a line's points (no line is drawn,
 * so width and colour are not kept).
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> mPoints = new ArrayList<LatLng>();

    public PolylineOptions add(LatLng point) {
        mPoints.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }
}
