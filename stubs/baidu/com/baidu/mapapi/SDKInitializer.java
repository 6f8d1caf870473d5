// Stand-in for Baidu's com.baidu.mapapi.SDKInitializer: nothing to set up, initialize only logs.
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {

    public static void initialize(Context context) {
        Log.i("SDKInitializer", "map stand-in initialized");
    }
}
