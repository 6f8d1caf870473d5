/*
 * Shows the splash screen, checks the network and the app version, and opens MainActivity no
 * sooner than 2 seconds after start-up. onCreate runs init, which starts a polling thread and
 * NetStateService, then either posts message 1 to check for updates or shows a no-network dialog.
 * Update results come back to the main-thread handler as messages 4, 5 and 6. Paths that continue
 * start-up either set proceedPending, directly or through message 3 or 7, or post 2 at once. The
 * polling thread and the handler share proceedPending, running and networkDialog, and the thread
 * turns proceedPending into message 2 once the minimum time has passed.
 */
package com.jalvivio.jatax;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalvivio.jatax.asynctasks.AppUpdateTask;
import com.jalvivio.jatax.asynctasks.DbQueryNoticeTask;
import com.jalvivio.jatax.bean.AppUpdateInfoBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.service.NetStateService;
import com.jalvivio.jatax.util.AppConfig;
import com.jalvivio.jatax.util.DialogUtils;
import com.jalvivio.jatax.util.IntentUtil;
import com.jalvivio.jatax.util.StartupUtil;

public class SplashActivity extends BaseActivity {
	
	private Activity activity;
	/**
	 * startTime is taken in init just before the thread starts, and the thread measures elapsed
	 * time from it.
	 */
	private long startTime = 0,currentTime=0,elapsedTime=0;
	/**
	 * Written on the main thread and read by the splash thread, hence volatile; the loop runs only
	 * while it is true.
	 */
	private volatile boolean running = false;
	private volatile boolean proceedPending = false; // 是否继续操作的标志位
	/**
	 * Guards message 7 so that network recovery releases the splash only once, even if 7 is posted
	 * again.
	 */
	private boolean networkRecovered = false; // 网络是否恢复正常
	private SharedPreferences prefs;
	private Dialog networkDialog;
	private String versionName;
	
	/**
	 * Polls every 300 ms. When proceedPending is set, it waits out the rest of the 2-second
	 * minimum and posts 2. While the no-network dialog is open, it watches AppState for recovery.
	 */
	private Thread splashThread = new Thread(new Runnable(){
		@Override
		public void run() {
			while(running){
				if(proceedPending){
					currentTime = System.currentTimeMillis();
					elapsedTime = currentTime-startTime;
					
					try {
						// 启动页至少显示2秒
						if(elapsedTime<2*1000){
							// Example: if proceedPending is seen 500 ms after startTime, the
							// thread sleeps 1500 ms; if it is seen at 2600 ms, 2 is posted at
							// once.
							Thread.sleep(2*1000-elapsedTime);
						}
						handler.sendEmptyMessage(2);
						// Cleared only after posting 2, so each request opens the main screen
						// once. The sleep is interrupted only when the splash is destroyed; the
						// flag then stays set, but the loop ends since running is false.
						proceedPending = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(networkDialog!=null){
					if(AppState.getInstance().isNetworkAvailable()){// 检测网络恢复正常
						AppLog.info(tag, getString(R.string.network_recover));
						networkDialog.dismiss();
						networkDialog = null;
						// Recovery goes straight on through message 7 without posting 1, so after
						// a no-network start the update check is not run.
						handler.sendEmptyMessage(7);
					}
				}
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	});

	/**
	 * Created in a field initializer on the main thread, so messages are handled there only after
	 * onCreate returns; prefs, set late in init, is therefore in place before message 2 arrives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 检测更新
				AppLog.info(tag, "检测更新");
				AppUpdateTask task = new AppUpdateTask(activity, handler);
				task.execute(versionName);
				break;
			case 4: // 检测更新结果
				AppUpdateInfoBean bean = (AppUpdateInfoBean) msg.obj;
				// A missing bean or an empty download URL both mean no upgrade, and start-up
				// continues through message 3.
				if (bean == null||TextUtils.isEmpty(bean.getDownloadURL())) {
					AppLog.info(tag, "客户端不需要升级");
					handler.sendEmptyMessage(3);
				} else {
					AppLog.info(tag, "客户端需要升级");
					DialogUtils.showUpdateDialog(activity, bean, handler);
					
				} 
				break;
			case 5: // 检测更新失败
				AppLog.error(tag, getString(R.string.check_update_fail));
				handler.sendEmptyMessage(3);
				break;
			// Posts 2 directly, so this path skips the 2-second minimum kept by the thread.
			case 6: // 后台下载
				AppLog.error(tag, getString(R.string.download_in_background));
				handler.sendEmptyMessage(2);
				break;
			case 2: // 进入主界面
				// 首次使用程序
				if (prefs.getBoolean("FIRST_USER", true)) {
					prefs.edit().putBoolean("FIRST_USER", false).commit();
				}
				
				StartupUtil.prepare(getBaseContext());
				
				IntentUtil.openActivity(activity, MainActivity.class);

				break;
			case 3: // 继续启动
				proceedPending = true;
				break;
			case 7: // 网络恢复正常
				if(!networkRecovered){
					networkRecovered = true;
					proceedPending = true;
				}
				break;
			}
		}
	};

	/**
	 * 开启NetStateService,检测网络
	 */
	private void startNetStateService(){
		Intent serviceIntent = new Intent(activity,NetStateService.class);
		// The intent is stored in AppState before starting, and a running instance is stopped
		// first so the service starts afresh.
		AppState.getInstance().setNetStateServiceIntent(serviceIntent);
		if(IntentUtil.isServiceRunning(activity, NetStateService.class.getName())){
			AppLog.info(tag, "stopService");
			stopService(serviceIntent);
		}
		startService(serviceIntent);
		AppLog.info(tag, "startService--NetStateService");
	}

	/**
	 * 检测网络
	 */
	protected void checkNetwork() {
		if (!IntentUtil.isNetworkAvailable(activity)) {
			networkDialog = DialogUtils.showNoNetworkDialog(activity,handler);
			AppLog.debug(tag, getString(R.string.show_network_setting));
		} else {
			AppLog.debug(tag, "网络正常");
			handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * 数据初始化
	 */
	private void init() {
		activity = this; 
		
		new DbQueryNoticeTask(activity).execute();
		// 初始化客户当前Android屏幕信息
		initAppInfo();
		AppConfig.getInstance().setContext(getApplicationContext());
		startTime = System.currentTimeMillis();
		// running must be true before start(), otherwise the loop exits on its first check.
		running = true;
		splashThread.start();
		prefs = getSharedPreferences("APP_DATA_INFO", MODE_PRIVATE);
		// 设置字号大小
		AppState.getInstance().setFontSize(prefs.getInt("FONT_SIZE", 2));
		
		try {
			// If reading the version fails, versionName stays null and message 1 passes null to
			// AppUpdateTask.
			versionName = IntentUtil.getVersionName(activity);
			AppLog.info(tag, "当前版本号： " + versionName);
			AppState.getInstance().setVersionName(versionName);
		} catch (Exception e) {
			AppLog.error(tag, getString(R.string.get_version_fail));
			e.printStackTrace();
		}
		
		//开启NetStateService,检测网络
		startNetStateService();
		// Called last, after the service start, so message 1 or the dialog follows the rest of the
		// set-up.
		checkNetwork();
		
	}

	/**
	 * 初始化客户当前Android屏幕信息
	 */
	private void initAppInfo() {
		// 获取手机物理分辨率
		AppConfig.getInstance().setScreenWidth(IntentUtil.getScreenWidth(this));
		AppConfig.getInstance().setScreenHeight(IntentUtil.getScreenHeight(this));
		AppConfig.getInstance().setScreenDensity(IntentUtil.getScreenDensity(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.debug(tag, "onCreate");
		setContentView(R.layout.activity_splash);
		init();
	}
	
	@Override
	protected void onDestroy() {
		// Ends the splash loop. The interrupt cuts short a poll or a 2-second wait in progress, so
		// the main screen is not opened after the splash has gone.
		running = false;
		splashThread.interrupt();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
