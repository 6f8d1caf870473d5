// Stand-in for Baidu's com.baidu.location.BDLocation: a fix made by the LocationClient stand-in from its setting.
package com.baidu.location;

public class BDLocation {

    private double latitude;
    private double longitude;

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public float getRadius() {
        // no device, so no measured accuracy
        return 0;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
