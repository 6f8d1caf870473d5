// Stand-in for Baidu's com.baidu.location.BDLocationListener: receives the LocationClient stand-in's fix (or null).
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
