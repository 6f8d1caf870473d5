// Stand-in for Baidu's com.baidu.mapapi.search.route.DrivingRouteLine: a driving route reduced to its start and end points.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

public class DrivingRouteLine extends RouteLine {

    DrivingRouteLine(LatLng start, LatLng end) {
        super(start, end);
    }
}
