// Stand-in for Baidu's com.baidu.mapapi.map.UiSettings: takes the compass setting, keeps and shows nothing.
package com.baidu.mapapi.map;

public class UiSettings {

    public void setCompassEnabled(boolean enabled) {
    }
}
