// Stand-in for the AMap location SDK's AMapLocation (its location library is Android-native and
// cannot load here): an android.location.Location plus an error code (0 = a usable fix) and info.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";

    /** A report without a fix; set the error code and info. */
    public AMapLocation(String provider) {
        super(provider);
    }

    /** A copy of a device fix, with error code 0. */
    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
