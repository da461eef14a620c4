/*
 * Stand-in for Google Maps Android API v2's CameraUpdate (com.google.android.gms.maps), which no
 * registry serves in a version this tree can use: a camera move made by CameraUpdateFactory, which
 * GoogleMap applies to its CameraPosition.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition current);
    }

    private final Move mMove;

    CameraUpdate(Move move) {
        mMove = move;
    }

    CameraPosition apply(CameraPosition current) {
        return mMove.apply(current);
    }
}
