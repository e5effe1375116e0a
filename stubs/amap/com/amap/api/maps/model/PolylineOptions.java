// Stand-in for the AMap map SDK's PolylineOptions (renderer is Android-native and cannot load
// here): the points and colour of a new line, which the stand-in map does not draw.
package com.amap.api.maps.model;

public class PolylineOptions {

    public PolylineOptions add(LatLng... latLngs) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }
}
