// Stand-in for Baidu's com.baidu.mapapi.search.core.RouteLine: a route reduced to its start and end points.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteLine {

    private LatLng start;
    private LatLng end;

    public RouteLine(LatLng start, LatLng end) {
        this.start = start;
        this.end = end;
    }

    public LatLng getStart() {
        return start;
    }

    public LatLng getEnd() {
        return end;
    }
}
