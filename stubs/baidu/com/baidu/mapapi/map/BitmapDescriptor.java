// Stand-in for Baidu's com.baidu.mapapi.map.BitmapDescriptor: an icon that holds nothing, as the stand-in map draws nothing.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
