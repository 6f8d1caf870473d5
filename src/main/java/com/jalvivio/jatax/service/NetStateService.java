/*
 * Unbound service that keeps AppState's network flag current: it registers for connectivity
 * broadcasts in onCreate, refreshes the flag on each broadcast and start command, and unregisters
 * in onDestroy. The value comes from IntentUtil.isNetworkAvailable, which tests isAvailable rather
 * than isConnected.
 */
package com.jalvivio.jatax.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.util.IntentUtil;

/**
 * 监听网络状态，保存在 AppState 的网络标志中
 */
public class NetStateService extends Service {
	private static final String TAG = "NetStateService";

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateState();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Refreshes at once on start instead of waiting for the first broadcast.
		updateState();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound; it works through start commands.
		return null;
	}

	private void updateState() {
		boolean available = IntentUtil.isNetworkAvailable(this);
		AppLog.info(TAG, "network available: " + available);
		AppState.getInstance().setNetworkAvailable(available);
	}
}
