package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps Android API, which no registry here serves (see GoogleMap).
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
