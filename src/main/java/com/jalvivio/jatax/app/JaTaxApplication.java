/*
 * On process start, the application records itself as a static instance and sets up a bitmap
 * memory cache of one eighth of the maximum heap. That cache is shared between AppState and the
 * image loader. CrashHandler is installed only when AppLog.logEnabled is false. initMap
 * initialises the map SDK with the application itself.
 */
package com.jalvivio.jatax.app;

import android.content.Context;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.common.BitmapMemoryCache;

public class JaTaxApplication extends FrontiaApplication {

    private static JaTaxApplication instance = null;
    private String tag = JaTaxApplication.class.getSimpleName();

    public boolean enabled = true;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // maxMemory() is in bytes, so a limit of 268435456 passes 33554432 to the cache.
        BitmapMemoryCache cache = new BitmapMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8));
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(cache).build();
        // The same cache object goes to AppState and to the image loader, so both see one store of
        // bitmaps.
        AppState.getInstance().setImageCache(cache);
        ImageLoader.getInstance().init(configuration);
        // Runs last in onCreate, after the image loader is ready.
        initCrashHandler();
    }

    private void initCrashHandler() {
        if (!AppLog.logEnabled) {
            CrashHandler.getInstance().init(getApplicationContext());
        }
    }

    public void initMap(Context context) {
        // The Context argument is not used; the SDK is always given the application.
        SDKInitializer.initialize(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
