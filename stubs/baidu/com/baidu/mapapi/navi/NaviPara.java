// Stand-in for Baidu's com.baidu.mapapi.navi.NaviPara: the start and end of a navigation, plain fields.
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviPara {

    public LatLng startPoint;
    public String startName;
    public LatLng endPoint;
    public String endName;
}
