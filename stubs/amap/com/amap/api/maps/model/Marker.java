// Stand-in for the AMap map SDK's Marker (renderer is Android-native and cannot load here):
// a point on an AMap with an icon, a title and an int "period" tag; remove() takes it off its map.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> owner;
    private String title;
    private int period;

    /** Made by AMap.addMarker; owner is the map's marker list, which remove() takes it out of. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        // Position and icon in the options are dropped, whereas the SDK's marker takes them on.
        this.owner = owner;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    /** The stand-in map never shows an info window, so there is nothing to hide. */
    public void hideInfoWindow() {
    }

    public void remove() {
        owner.remove(this);
    }
}
