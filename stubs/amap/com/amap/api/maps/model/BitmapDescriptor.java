// Stand-in for the AMap map SDK's BitmapDescriptor (renderer is Android-native and cannot load
// here): a marker icon, which the stand-in map does not draw.
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
