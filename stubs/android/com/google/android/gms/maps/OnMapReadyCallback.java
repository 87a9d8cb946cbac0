// Stand-in for Google Maps' OnMapReadyCallback (device SDK not run here): receives the map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
