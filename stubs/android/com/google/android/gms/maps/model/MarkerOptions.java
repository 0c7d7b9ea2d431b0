// Stand-in for Google Maps' MarkerOptions: icon, position and visibility of a marker to add.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    BitmapDescriptor icon;
    LatLng position;
    boolean visible = true;

    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions visible(boolean visible) { this.visible = visible; return this; }
}
