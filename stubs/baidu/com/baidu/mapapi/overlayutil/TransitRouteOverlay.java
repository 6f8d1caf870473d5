// Stand-in for TransitRouteOverlay of Baidu's overlayutil (SDK demo code): marks a transit route's start and end on the BaiduMap stand-in.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;

public class TransitRouteOverlay extends RouteOverlay {

    public TransitRouteOverlay(BaiduMap map) {
        super(map);
    }
}
