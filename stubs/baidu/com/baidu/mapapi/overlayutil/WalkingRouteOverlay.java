// Stand-in for WalkingRouteOverlay of Baidu's overlayutil (SDK demo code): marks a walking route's start and end on the BaiduMap stand-in.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;

public class WalkingRouteOverlay extends RouteOverlay {

    public WalkingRouteOverlay(BaiduMap map) {
        super(map);
    }
}
