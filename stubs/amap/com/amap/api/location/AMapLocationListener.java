// Stand-in for the AMap location SDK's AMapLocationListener (its location library is
// Android-native and cannot load here): receives each AMapLocation report, on the main thread.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
