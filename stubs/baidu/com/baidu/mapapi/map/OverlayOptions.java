// Stand-in for Baidu's com.baidu.mapapi.map.OverlayOptions: options the BaiduMap stand-in turns into a kept Overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay build();
}
