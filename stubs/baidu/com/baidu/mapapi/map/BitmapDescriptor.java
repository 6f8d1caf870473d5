// Stand-in for Baidu's com.baidu.mapapi.map.BitmapDescriptor: holds a drawable resource id, decodes nothing.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    private int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
