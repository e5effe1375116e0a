// Stand-in for the AMap map SDK's CameraUpdate (renderer is Android-native and cannot load here):
// a new target and/or a new zoom; NaN zoom or null target means "leave as it is".
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
