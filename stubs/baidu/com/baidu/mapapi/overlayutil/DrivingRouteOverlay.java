// Stand-in for DrivingRouteOverlay of Baidu's overlayutil (SDK demo code): marks a driving route's start and end on the BaiduMap stand-in.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;

public class DrivingRouteOverlay extends RouteOverlay {

    public DrivingRouteOverlay(BaiduMap map) {
        super(map);
    }
}
