// Stand-in for Baidu's com.baidu.mapapi.search.route.RoutePlanSearch: no route server; a driving route is the straight line from the start to the end.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {

    private OnGetRoutePlanResultListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /**
     * This stub always returns one route with NO_ERROR, built only from the nodes' points, whereas
     * the Baidu SDK queries its route service and can return several routes or an error.
     */
    public void drivingSearch(DrivingRoutePlanOption option) {
        List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
        lines.add(new DrivingRouteLine(option.from.location, option.to.location));
        final DrivingRouteResult result = new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR, lines);
        handler.post(new Runnable() {

            @Override
            public void run() {
                listener.onGetDrivingRouteResult(result);
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
