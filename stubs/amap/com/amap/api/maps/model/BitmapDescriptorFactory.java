// Stand-in for the AMap map SDK's BitmapDescriptorFactory (renderer is Android-native and cannot
// load here): makes a marker icon from a drawable resource id.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resId) {
        // resId is ignored, whereas the SDK loads that drawable.
        return new BitmapDescriptor();
    }
}
