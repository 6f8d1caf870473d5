/*
 * Shows a Baidu map with the device's position and a driving route to a destination, and can hand
 * the trip to Baidu navigation. onCreate registers a receiver for SDK error broadcasts and then
 * calls initMap, which sets the layout, reads the destination in initViews and starts a location
 * client that reports every 5 seconds. The first usable fix sets startPoint, centers the map and
 * calls searchRoute; routePlanListener then draws the driving route it returns. When a fix is
 * unusable, the location listener geocodes the address once. If that fails, geocodeListener
 * reverse-geocodes endPoint to place a marker instead. Each handled SDK error broadcast swaps the
 * map for a static image.
 */
package com.jalvivio.jatax;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.jalvivio.jatax.app.JaTaxApplication;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.util.ToastUtil;

/**
 * 地图页面
 */
public class MyMapActivity extends BaseActivity {

    /**
     * 执行页面的activity
     */
    private Activity activity;

    /**
     * Assigned in initViews, which initMap runs right after setContentView, so it is set before
     * baiduMap is read from it.
     */
    private MapView mapView;
    /**
     * Shared by every listener below, which draw overlays on it, clear it or move it.
     */
    private BaiduMap baiduMap;
    /**
     * 是否在地图上定位
     */
    private boolean firstLocate = true;
    /**
     * 是否显示定位失败信息
     */
    private boolean showLocationFailure = true;

    /**
     * 开始绘制路线的点(起点)
     */
    private LatLng startPoint = new LatLng(0, 0);

    /**
     * 开始绘制路线的点(终点)
     */
    private LatLng endPoint = new LatLng(31.238669, 121.443537);

    /**
     * 传递的路线位置
     */
    private String address;

    /**
     * 搜索对象
     */
    private RoutePlanSearch search = null;

    /**
     * 地图编码
     */
    private GeoCoder geoCoder = null;

    /**
     * 定位客户端
     */
    private LocationClient locationClient;
    /**
     * Set to NORMAL in initMap and passed into the map's location-layer configuration.
     */
    private MyLocationConfiguration.LocationMode locationMode;

    /**
     * Kept as a field so the dialog's web-navigation button reuses the same start and end points
     * as the failed app-navigation attempt.
     */
    private NaviPara naviPara;

    /**
     * Registered in onCreate for exactly three action strings and unregistered in onDestroy; each
     * of those actions ends by replacing the map with the static image.
     */
    private BroadcastReceiver sdkErrReceiver = new BroadcastReceiver() {// SDK初始化错误监听
                                                                        // 可查看sdk错误，如无法连上网络
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter built in onCreate admits only these three actions, so the branches below
            // cover every broadcast this receiver gets.
            String action = intent.getAction();
            AppLog.debug(tag, "action: " + action);
            if (action.equals("permission check error")) {
                ToastUtil.showToast(context, getString(R.string.bsdz_baidumap_init_error) + action);
                AppLog.debug(tag, getString(R.string.bsdz_baidumap_init_error1));
                hideMapView();
            } else if (action.equals("network error")) {
                ToastUtil.showToast(context, getString(R.string.bsdz_baidumap_init_error));
                AppLog.debug(tag, getString(R.string.bsdz_baidumap_init_error2));
                hideMapView();
            } else if (action.equals("error_code")) {

                ToastUtil.showToast(context, getString(R.string.bsdz_baidumap_init_error) + action);
                AppLog.debug(tag, getString(R.string.bsdz_baidumap_init_error3));
                hideMapView();

                // Writes every extra of the error broadcast to the debug log so the SDK's error
                // details can be inspected.
                Bundle extras = intent.getExtras();
                for (String key : extras.keySet()) {
                    AppLog.debug(tag, "key = " + key + " value = " + extras.getString(key));

                }
            }
        }
    };

    /**
     * Called by locationClient about every 5 seconds once initMap has started it.
     */
    private BDLocationListener locationListener = new BDLocationListener() {// 获取当前位置

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix or a null mapView (set in onDestroy) both count as a failed location.
            if (location == null || mapView == null) {
                // Only the first failure shows the toast and geocodes the address; clearing the
                // flag keeps later failures, which can recur every 5 seconds, silent.
                if (showLocationFailure) {
                    ToastUtil.showToast(activity, getString(R.string.bsdz_cant_get_location));
                    showLocationFailure = false;
                    // 程序执行到地址微调找不到定位时搜索地址并显示
                    geoCoder.geocode(new GeoCodeOption().city(getString(R.string.shanghai)).address(address));
                }
                // Nothing is drawn and the route search is not started for this callback.
                return;

            }
            // Accuracy comes from the fix's radius; direction is a constant rather than a value
            // read from the fix.
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100)// 仅供参考
                    .latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            AppLog.debug(tag, getString(R.string.bsdz_current_location, location.getLatitude(),
                    location.getLongitude()));
            // The location dot is refreshed on every usable fix, not only the first.
            baiduMap.setMyLocationData(locData);
            // The first usable fix replaces the (0,0) default startPoint, so both the route and
            // the navigation button start from the device.
            if (firstLocate) {
                firstLocate = false;
                startPoint = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(startPoint);
                baiduMap.animateMapStatus(update);
                // Must run after startPoint is assigned above; the route arrives later in
                // routePlanListener.
                searchRoute();

            }
        }

    };

    /**
     * 规划路线监听
     */
    private OnGetRoutePlanResultListener routePlanListener = new OnGetRoutePlanResultListener() {

        // Each route callback shows a toast when the result is null or an error. Otherwise it
        // draws the first route line, makes the overlay the marker-click handler and zooms to fit
        // it.
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult result) {
            // 获取步行路线规划结果
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                ToastUtil.showToast(activity, getString(R.string.bsdz_no_result));
            }
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                WalkingRouteOverlay overlay = new WalkingRouteOverlay(baiduMap);
                baiduMap.setOnMarkerClickListener(overlay);
                // On NO_ERROR this relies on the result holding at least one route line.
                overlay.setData(result.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
            }
        }

        // Same handling as the walking case, with a transit overlay.
        @Override
        public void onGetTransitRouteResult(TransitRouteResult result) {
            // 获取公交换乘路线规划结果
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                ToastUtil.showToast(activity, getString(R.string.bsdz_no_result));
            }
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                TransitRouteOverlay overlay = new TransitRouteOverlay(baiduMap);
                baiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(result.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
            }
        }

        // This is the callback reached by searchRoute's driving search.
        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            // 获取驾车路线规划结果
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                ToastUtil.showToast(activity, getString(R.string.bsdz_no_result));
            }
            // Clicks on route markers go to this overlay because it is registered as the
            // marker-click listener.
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                DrivingRouteOverlay overlay = new DrivingRouteOverlay(baiduMap);
                baiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(result.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
            }
        }

    };

    /**
     * 地图编码监听
     */
    private OnGetGeoCoderResultListener geocodeListener = new OnGetGeoCoderResultListener() {
        // 反向地理编码
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

            // A failed reverse geocode leaves the map as it is.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                // 反向地理编码失败，不做处理
                return;
            }
            // Clearing also removes any route overlay already drawn. The marker is then placed at
            // the result's location, and the map jumps there without animation.
            baiduMap.clear();
            baiduMap.addOverlay(new MarkerOptions().position(result.getLocation()).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {

            // If the address cannot be geocoded, the request falls back to reverse-geocoding
            // endPoint, so the marker then lands on the destination coordinates.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(endPoint));
            } else {
                // A successful geocode marks and centers on the address's location in place of any
                // route drawn earlier.
                baiduMap.clear();
                baiduMap.addOverlay(new MarkerOptions().position(result.getLocation()).icon(
                        BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
            }
        }
    };

    /**
     * The error receiver is registered before initMap, so broadcasts raised while the map SDK
     * starts up there can be received.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activity = this;
        // 注册 SDK 广播监听者
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        iFilter.addAction("error_code");
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(sdkErrReceiver, iFilter);
        initMap();
    }

    /**
     * 当地图加载错误时，去使用本地图片显示
     */
    private void hideMapView() {
        // Used by every SDK-error branch; the image view map_imgv takes the map's place.
        mapView.setVisibility(View.GONE);
        findViewById(R.id.map_imgv).setVisibility(View.VISIBLE);
    }

    /**
     * 初始化地图
     */
    private void initMap() {

        // The application's map setup runs before setContentView inflates the layout that holds
        // the MapView.
        JaTaxApplication application = (JaTaxApplication) getApplication();
        application.initMap(activity);
        setContentView(R.layout.activity_map);
        // Must run before mapView.getMap, because initViews assigns mapView and sets endPoint and
        // address.
        initViews();
        baiduMap = mapView.getMap();
        baiduMap.getUiSettings().setCompassEnabled(true);
        baiduMap.setMyLocationEnabled(true);
        // 绘制路线
        search = RoutePlanSearch.newInstance();
        // All route results go to routePlanListener.
        search.setOnGetRoutePlanResultListener(routePlanListener);
        // 地图编码
        geoCoder = GeoCoder.newInstance();
        // Geocode and reverse-geocode results both go to geocodeListener.
        geoCoder.setOnGetGeoCodeResultListener(geocodeListener);
        locationClient = new LocationClient(this); // 定位
        locationClient.registerLocationListener(locationListener);// 监听地理位置变化
        LocationClientOption option = new LocationClientOption();
        // The client uses GPS, asks for bd09ll coordinates, and polls every 5000 ms.
        option.setOpenGps(true);
        // 使用打开GPS
        option.setCoorType("bd09ll");
        // bd09ll为百度经纬度坐标
        option.setScanSpan(5000);
        // 每五秒获取一次当前位置
        locationClient.setLocOption(option);
        // From here, fixes flow into locationListener until onDestroy stops the client.
        locationClient.start();

        // The location dot is shown in NORMAL mode, with direction enabled and the default icon.
        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        // 定位模式
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, true, null));

        // A tap on the map only hides any open info window.
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            /**
             * 地图单击事件回调函数
             *
             * @param point 点击的地理坐标
             */
            @Override
            public void onMapClick(LatLng point) {
                baiduMap.hideInfoWindow();
            }

            /**
             * 地图内 Poi 单击事件回调函数
             *
             * @param poi 点击的 poi 信息
             */
            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                // Returning false leaves POI taps unhandled here.
                return false;
            }
        });

    }

    /**
     * 搜索路线
     */
    private void searchRoute() {
        // Plans a driving route from startPoint to endPoint. It is called after the first fix, so
        // startPoint then holds the device position rather than its (0,0) default.
        if (startPoint != null) {
            PlanNode stNode = PlanNode.withLocation(startPoint);
            PlanNode enNode = PlanNode.withLocation(endPoint);
            search.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
        }
    }

    /**
     * 初始化控件，绘制标题
     */
    private void initViews() {
        // The title is entry 5 of the ssxx_module string array.
        setTitleText(getResources().getStringArray(R.array.ssxx_module)[5]);
        // The head button opens navigation in the Baidu Map app. It starts at startPoint, which is
        // still (0,0) if no fix has arrived, and ends at endPoint.
        setHeadButton(getString(R.string.bsdz_outside_navi), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    naviPara = new NaviPara();
                    // 传递起点
                    naviPara.startPoint = startPoint;
                    naviPara.startName = getString(R.string.my_location);
                    // 传递终点
                    naviPara.endPoint = endPoint;
                    naviPara.endName = getString(R.string.jingan_tax_bureau);
                    // 打开
                    BaiduMapNavigation.openBaiduMapNavi(naviPara, activity);
                } catch (BaiduMapAppNotSupportNaviException e) {
                    e.printStackTrace();
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(getString(R.string.bsdz_no_baidu_app));
                    builder.setTitle(getString(R.string.dialog_prompt));
                    builder.setPositiveButton(getString(R.string.dialog_confirm),
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    BaiduMapNavigation.getLatestBaiduMapApp(activity);
                                }
                            });

                    builder.setNeutralButton(getString(R.string.bsdz_web_navi),
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    BaiduMapNavigation.openWebBaiduMapNavi(naviPara, activity);

                                }
                            });

                    builder.setNegativeButton(getString(R.string.dialog_cancel),
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    builder.create().show();
                }

            }
        });
        // A missing or empty "address" extra falls back to the bsdz_tax_address string; this
        // address is only geocoded when locating fails.
        address = getIntent().getStringExtra("address");
        if (TextUtils.isEmpty(address)) {
            address = getString(R.string.bsdz_tax_address);
        }
        mapView = (MapView) findViewById(R.id.bmapsView);
        // Each non-empty extra must be numeric text, since Double.parseDouble throws
        // NumberFormatException otherwise.
        String coordinate = getIntent().getStringExtra("longitude");
        double longitude = 0;
        if (!TextUtils.isEmpty(coordinate)) {
            longitude = Double.parseDouble(coordinate);
        }
        coordinate = getIntent().getStringExtra("dimensionality");
        double latitude = 0;
        if (!TextUtils.isEmpty(coordinate)) {
            latitude = Double.parseDouble(coordinate);
        }
        // Both values must exceed 1 to replace the default destination. For example, longitude
        // "121.47" with dimensionality "31.23" gives endPoint (31.23, 121.47), while a missing or
        // zero value keeps the default.
        if (longitude > 1 && latitude > 1) {
            endPoint = new LatLng(latitude, longitude);
        }

    }

    @Override
    protected void onPause() {
        // Forwards the activity lifecycle to the MapView, as the map SDK expects.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Location updates stop and the route search and geocoder are released before the map is
        // destroyed. Nulling mapView sends any late callback into the listener's early return.
        locationClient.stop();
        search.destroy();
        geoCoder.destroy();
        // The location layer is switched off while the map still exists, before mapView.onDestroy.
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        // Matches the registration in onCreate.
        unregisterReceiver(sdkErrReceiver);
        super.onDestroy();

    }

}
