// Stand-in for Baidu's com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException: thrown when no map app can navigate.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {

    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
