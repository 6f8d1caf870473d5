// Stand-in for Baidu's com.baidu.mapapi.map.MapPoi: an empty point of interest; the stand-in map has none to click.
package com.baidu.mapapi.map;

public class MapPoi {
}
