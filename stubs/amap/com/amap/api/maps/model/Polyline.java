// Stand-in for the AMap map SDK's Polyline (renderer is Android-native and cannot load here):
// a line on an AMap; remove() takes it off its map.
package com.amap.api.maps.model;

import java.util.List;

public class Polyline {
    private final List<Polyline> owner;

    /** Made by AMap.addPolyline; owner is the map's line list, which remove() takes it out of. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        // Unlike the SDK's line, points and colour are dropped.
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
