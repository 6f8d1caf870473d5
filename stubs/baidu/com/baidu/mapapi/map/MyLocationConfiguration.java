// Stand-in for Baidu's com.baidu.mapapi.map.MyLocationConfiguration: takes the mode, direction flag and icon and keeps none of them.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public MyLocationConfiguration(LocationMode locationMode, boolean enableDirection, BitmapDescriptor customMarker) {
    }

    public enum LocationMode {
        NORMAL
    }
}
