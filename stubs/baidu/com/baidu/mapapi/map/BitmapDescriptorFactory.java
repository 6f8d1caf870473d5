// Stand-in for Baidu's com.baidu.mapapi.map.BitmapDescriptorFactory: makes an empty BitmapDescriptor stand-in for a resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor();
    }
}
