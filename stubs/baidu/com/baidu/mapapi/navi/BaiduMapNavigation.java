// Stand-in for Baidu's com.baidu.mapapi.navi.BaiduMapNavigation: there is no map app, so navigation throws and the other calls only log.
package com.baidu.mapapi.navi;

import android.content.Context;
import android.util.Log;

public class BaiduMapNavigation {

    private static final String TAG = "BaiduMapNavigation";

    public static void openBaiduMapNavi(NaviPara para, Context context) throws BaiduMapAppNotSupportNaviException {
        throw new BaiduMapAppNotSupportNaviException("no map app installed");
    }

    public static void getLatestBaiduMapApp(Context context) {
        Log.i(TAG, "no map app to download");
    }

    public static void openWebBaiduMapNavi(NaviPara para, Context context) {
        Log.i(TAG, "no web navigation");
    }
}
