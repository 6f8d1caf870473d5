// Stand-in for Baidu's com.baidu.mapapi.map.MyLocationConfiguration: only keeps the mode, direction flag and icon.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    private LocationMode locationMode;
    private boolean enableDirection;
    private BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode locationMode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = locationMode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }

    public enum LocationMode {
        NORMAL
    }
}
