// Stand-in for Baidu's com.baidu.mapapi.map.MarkerOptions: collects a position for a Marker stand-in; the icon is not kept.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    @Override
    Overlay build() {
        return new Marker(position);
    }
}
