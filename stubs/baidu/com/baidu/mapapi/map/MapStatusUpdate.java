// Stand-in for Baidu's com.baidu.mapapi.map.MapStatusUpdate: only keeps the point the map is to be centred on.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

    private LatLng target;

    MapStatusUpdate(LatLng target) {
        this.target = target;
    }
}
