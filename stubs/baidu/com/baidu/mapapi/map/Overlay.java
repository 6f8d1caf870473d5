// Stand-in for Baidu's com.baidu.mapapi.map.Overlay: an entry in the BaiduMap stand-in's overlay list, drawn nowhere.
package com.baidu.mapapi.map;

public class Overlay {
}
