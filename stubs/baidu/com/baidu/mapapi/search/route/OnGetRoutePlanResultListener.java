// Stand-in for Baidu's com.baidu.mapapi.search.route.OnGetRoutePlanResultListener: receives the RoutePlanSearch stand-in's results.
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {

    void onGetWalkingRouteResult(WalkingRouteResult result);

    void onGetTransitRouteResult(TransitRouteResult result);

    void onGetDrivingRouteResult(DrivingRouteResult result);
}
