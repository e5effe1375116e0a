// Stand-in for the AMap map SDK's BitmapDescriptor (renderer is Android-native and cannot load
// here): names the drawable resource a marker uses as its icon.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
