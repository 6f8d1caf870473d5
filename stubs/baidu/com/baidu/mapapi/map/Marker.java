// Stand-in for Baidu's com.baidu.mapapi.map.Marker: keeps its position, drawn nowhere.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    private LatLng position;

    Marker(LatLng position) {
        this.position = position;
    }
}
