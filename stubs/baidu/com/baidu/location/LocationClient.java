// Stand-in for Baidu's com.baidu.location.LocationClient: no device; start() delivers once the fix set in System properties baidu.location.lat/lng, or null.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private Handler handler = new Handler(Looper.getMainLooper());

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    /**
     * Delivers one fix per start: the one set in baidu.location.lat and baidu.location.lng, or null when unset.
     */
    public void start() {
        String lat = System.getProperty("baidu.location.lat");
        String lng = System.getProperty("baidu.location.lng");
        final BDLocation location = lat == null || lng == null ? null
                : new BDLocation(Double.parseDouble(lat), Double.parseDouble(lng));
        handler.post(new Runnable() {

            @Override
            public void run() {
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
