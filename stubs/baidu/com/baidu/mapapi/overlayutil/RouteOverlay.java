// Stand-in for the common part of Baidu's overlayutil route overlays (SDK demo code): marks a route's start and end on the BaiduMap stand-in.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

abstract class RouteOverlay implements BaiduMap.OnMarkerClickListener {

    private BaiduMap map;
    private RouteLine line;

    RouteOverlay(BaiduMap map) {
        this.map = map;
    }

    public void setData(RouteLine line) {
        this.line = line;
    }

    /**
     * Adds a marker at the start and one at the end of the line.
     */
    public void addToMap() {
        map.addOverlay(new MarkerOptions().position(line.getStart()));
        map.addOverlay(new MarkerOptions().position(line.getEnd()));
    }

    /**
     * Centres the map on the middle of the line.
     */
    public void zoomToSpan() {
        LatLng start = line.getStart();
        LatLng end = line.getEnd();
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((start.latitude + end.latitude) / 2,
                (start.longitude + end.longitude) / 2)));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
