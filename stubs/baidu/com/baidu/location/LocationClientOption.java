// Stand-in for Baidu's com.baidu.location.LocationClientOption: takes the options and keeps none, the LocationClient stand-in needs none.
package com.baidu.location;

public class LocationClientOption {

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }
}
