/*
 * Stand-in for Google Maps Android API v2's MapsInitializer (com.google.android.gms.maps), which
 * no registry serves in a version this tree can use. The stand-in maps need no set-up.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
