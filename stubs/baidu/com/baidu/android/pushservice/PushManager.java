// Stand-in for Baidu's com.baidu.android.pushservice.PushManager: push is Baidu's server, so startWork does nothing.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
