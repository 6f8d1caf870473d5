// Stand-in for Baidu's com.baidu.mapapi.map.UiSettings: keeps the compass setting, shows nothing.
package com.baidu.mapapi.map;

public class UiSettings {

    private boolean compassEnabled;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
