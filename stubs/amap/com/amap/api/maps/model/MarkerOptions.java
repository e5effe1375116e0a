// Stand-in for the AMap map SDK's MarkerOptions (renderer is Android-native and cannot load here):
// the icon and position of a new marker, which the stand-in map does not draw.
package com.amap.api.maps.model;

public class MarkerOptions {

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions position(LatLng position) {
        return this;
    }
}
