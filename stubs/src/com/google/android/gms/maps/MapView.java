/*
 * Stand-in for Google Maps Android API v2's MapView (com.google.android.gms.maps), which no
 * registry serves in a version this tree can use (the served 17.x has no getMap()). A plain view
 * with a solid background that can sit in layouts; getMap() gives its GoogleMap (made in onCreate,
 * or on first use), which keeps markers, lines and camera but draws no map tiles. onDestroy drops
 * the map; the other lifecycle calls have nothing to do.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private static final int BACKGROUND_COLOR = 0xffe5e3df;

    private GoogleMap mMap;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(BACKGROUND_COLOR);
    }

    public void onCreate(Bundle savedInstanceState) {
        getMap();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap = null;
    }

    public GoogleMap getMap() {
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        return mMap;
    }
}
