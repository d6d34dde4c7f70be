/*
 * Stand-in for the Google Maps Android API, which no registry here serves (see GoogleMap).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
