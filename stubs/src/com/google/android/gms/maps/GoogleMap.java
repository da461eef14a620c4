/*
 * Stand-in for Google Maps Android API v2's GoogleMap (com.google.android.gms.maps), which no
 * registry serves in a version this tree can use. It draws no map: it keeps the markers and lines
 * added (until clear()) and the camera position, and after each camera move it
 * tells the OnCameraChangeListener (posted on the main thread, as a real map does after it moved).
 * animateCamera moves at once. getMarkers/getPolylines are for reading back what the app added.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
    private final List<PolylineOptions> mPolylines = new ArrayList<PolylineOptions>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM);
    private OnCameraChangeListener mOnCameraChangeListener;

    GoogleMap() {
    }

    /** Only MAP_TYPE_NORMAL is asked for, and no map is drawn. */
    public void setMapType(int type) {
    }

    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
    }

    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
    }

    public void addPolyline(PolylineOptions options) {
        mPolylines.add(options);
    }

    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    public List<PolylineOptions> getPolylines() {
        return Collections.unmodifiableList(mPolylines);
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.apply(mCameraPosition);
        final OnCameraChangeListener listener = mOnCameraChangeListener;
        if (listener != null) {
            final CameraPosition position = mCameraPosition;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCameraChange(position);
                }
            });
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }
}
