// Stand-in for the AMap map SDK's MyLocationStyle (renderer is Android-native and cannot load
// here): the app sets a default style; the stand-in map draws no location dot.
package com.amap.api.maps.model;

public class MyLocationStyle {
}
