// Stand-in for the AMap map SDK's LocationSource (renderer is Android-native and cannot load here):
// the map calls activate() with the listener that takes fixes for its location layer, and
// deactivate() when the layer is turned off.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
