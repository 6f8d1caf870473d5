/*
 * Downloads an update APK described by an AppUpdateInfoBean, shows progress in a custom status-bar
 * notification and opens the package installer when done. onStartCommand builds the notification
 * and calls startDownload. That method either installs an already downloaded APK of the expected
 * version or starts the Downloader. The Downloader reports byte counts to the handler, while a
 * background thread posts a refresh message every second. The handler repaints the notification
 * and, once the count equals the file size, cancels it, installs and stops. onDestroy ends the
 * refresh thread through the volatile running flag.
 */
package com.jalvivio.jatax.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.bean.AppUpdateInfoBean;
import com.jalvivio.jatax.common.AppConfig;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.download.Downloader;
import com.jalvivio.jatax.download.LoadInfo;
import com.jalvivio.jatax.util.ToastUtil;

import java.io.File;

/**
 * ClassName: DownLoadService
 * Function: 程序版本升级更新
 */
public class DownLoadService extends Service {

    /**TAG标签*/
    private static String logTag = "DownLoadService";
    /**自定义Notification*/
    private Notification notification = null;
    /**Notification管理器*/
    private NotificationManager notificationManager = null;
    /**线程处理类*/
    private ProgressRefreshThread progressThread = null;
    /**是否保持线程处于运行状态*/
    private volatile boolean running = true;
    /**是否可以刷新界面*/
    private boolean refreshEnabled = false;
    /**是否下载完成*/
    private boolean downloadFinished = false;
    /**升级模型*/
    private AppUpdateInfoBean updateInfo;
    /**下载路径*/
    private File downloadDir;
    /**APK路径*/
    private String apkPath;
    /**进度条度数*/
    private int progress = 0;
    /**下载信息*/
    private LoadInfo loadInfo;
    /**下载类*/
    private Downloader downloader;

    /**
	 * handler用于接收消息. 
     */
    public Handler handler = new Handler() {
		// This Handler is created on the main thread with the service, so progress and refresh
		// updates to these fields all run there.
		public void handleMessage(Message msg) {
			// Message 997 carries the downloaded byte count in arg2.
			if(msg.what == 997) {
				progress = msg.arg2;
				notification.contentView.setProgressBar(R.id.notif_progress, loadInfo.getFileSize(), progress, false);
				// Using 100L keeps the multiplication in long. For a 30,000,000-byte file at
				// 25,000,000 bytes, times 100 overflows int, while as a long it gives 83%.
				notification.contentView.setTextViewText(R.id.notif_percent, String.valueOf(progress*100L/loadInfo.getFileSize())+"%");
				// Once the count reaches the size, the download record is deleted and the
				// downloader reset. Only an exact match sets downloadFinished, which is what leads
				// to installation.
				if(progress == loadInfo.getFileSize()) {
					downloadFinished = true;
					downloader.delete(updateInfo.getDownloadURL());
					downloader.reset();
				} else if(progress >= loadInfo.getFileSize()) {
					downloader.delete(updateInfo.getDownloadURL());
					downloader.reset();					
				}
			} else if(msg.what == 19) {
				// Message 19 comes from the refresh thread each second. Installation happens here,
				// so it can lag the last byte by up to a second.
				notificationManager.notify(18, notification);
				if(downloadFinished) {
					notificationManager.cancel(18);
					installApk(new File(apkPath));
					stopSelf();
				}
			}
		}
	};

    
    /**
	 * 这是执行intent调用startService方法之后被触发.
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	// 在statusbar上显示自定义提示
		notification = new Notification(R.drawable.icon, "正在升级示例应用", System.currentTimeMillis());
		notification.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.notif_download);
		notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);

		// 取通知管理器
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
        AppLog.info(logTag, "onStartCommand DownLoadService");
        // Lets the refresh thread start posting messages.
        refreshEnabled = true;
        startDownload(intent);
        // 被系统结束后重新启动时再次传入原intent，从保存的位置继续下载
        return START_REDELIVER_INTENT;
    }

    /**
	 * 开始下载. 
	 * @param intent 调用startService(Intent)传递的intent对象. 用于传递下载文件的信息
     */
    private void startDownload(Intent intent) {
    	// The update description must arrive as the serializable extra "updateData"; its URL
    	// decides both the source and the local file name.
    	updateInfo = (AppUpdateInfoBean) intent.getSerializableExtra("updateData");
		
		String sdcardState = Environment.getExternalStorageState();
		if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
			ToastUtil.showToast(getApplicationContext(), "SD卡状态异常，下载失败！");
		} else {
			downloadDir = new File(AppConfig.appDir);
			// 检查apk下载路径是否存在
			if (!downloadDir.exists()) {
				downloadDir.mkdirs();
			}

			// The file name is the URL's last path segment, so a URL ending in /files/app.apk
			// saves to appDir + "/app.apk".
			apkPath = downloadDir.getAbsolutePath() + "/" + updateInfo.getDownloadURL().substring(updateInfo.getDownloadURL().lastIndexOf("/") + 1);

			// The downloader is created only on the first start; later starts on the same instance
			// keep its original URL and path.
			String url = updateInfo.getDownloadURL();
			// 初始化下载对象
			if (downloader == null) {
				// 当前只支持单线程的下载.
				downloader = new Downloader(url, apkPath, 1, this, handler);
			}

			// 检查已经下载APK包的合法性
			try {
				// An APK already at the path whose versionName equals the expected version is
				// installed without downloading. One with another version is left in place and the
				// download continues. Any failure during this check is logged and the download
				// proceeds.
				if (new File(apkPath).exists()) {
					PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
					AppLog.info(getString(R.string.current_package_name), packageInfo.packageName);
					AppLog.info(getString(R.string.current_version_name), packageInfo.versionName);
					AppLog.info(getString(R.string.current_version_code), String.valueOf(packageInfo.versionCode));
					AppLog.info("本地安装包版本：", updateInfo.getVersionNumber());

					String currApkVer = packageInfo.versionName;
					if (currApkVer.equals(updateInfo.getVersionNumber())) {
						// 已下载的安装包即为最新版本，直接安装
						AppLog.error(logTag, getString(R.string.installapk));
						this.installApk(new File(apkPath));
						stopSelf();
						return;
					}
				} else {
					// 删除临时的下载记录,重新下载
					downloader.delete(updateInfo.getDownloadURL());
					// With no file on disk, the stored record for this URL is discarded, so
					// progress starts from zero.
					downloader.reset();
				}
			} catch (Exception e) {
				// 安装包检查失败，继续下载
				AppLog.error(logTag, getString(R.string.downloadapk));
			}
			loadInfo = downloader.getDownloaderInfors();
			// A size of zero or less stops the service. This also keeps the percent calculations
			// below and in the handler from dividing by zero.
			if (loadInfo.getFileSize() <= 0) {
				// 取不到安装包大小（网络或服务器异常），不能下载
				ToastUtil.showToast(getApplicationContext(), "获取安装包失败，下载失败！");
				stopSelf();
				return;
			}
			notification.contentView.setProgressBar(R.id.notif_progress, loadInfo.getFileSize(), loadInfo.getComplete(), false);
			notification.contentView.setTextViewText(R.id.notif_percent, String.valueOf(loadInfo.getComplete()*100L/loadInfo.getFileSize())+"%");
			notificationManager.notify(18, notification);

			// At most one refresh thread runs per service instance.
			if (progressThread == null) {
				progressThread = new ProgressRefreshThread();// 创建Thread
				progressThread.start(); // 启动线程
			}
	
			startDownloadIfIdle();
		}
    }

    /**
	 * 开始下载. 
	 * startDownloadIfIdle:
     */
    public void startDownloadIfIdle() {
		// Skips download() while the downloader reports it is running, so a repeated start command
		// does not begin a second transfer.
		if (!downloader.isdownloading()) {
			downloader.download();
		}

	}

    /**
	 * 进度更新线程. 
     */
    class ProgressRefreshThread extends Thread {
		public void run() {
			// running is volatile, so the write in onDestroy is seen by this thread and the loop
			// exits.
			while (running) {
				if (refreshEnabled) {
					handler.sendEmptyMessage(19);
					try {
						// Sets the one-second notification refresh rate.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
    
    /**
     * 取消通知并停止进度刷新线程。
     */
	@Override
	public void onDestroy() {
		notificationManager.cancelAll();
		notificationManager.cancel(18);
		// Ends the refresh loop, which would otherwise keep posting to the handler after
		// destruction.
		running = false;
		refreshEnabled = false;
		super.onDestroy();
	}
	
	/**
	 * 安装新apk. 
	 * installApk:
	 * @param f
     */
	public void installApk(File f) {
		AppLog.info("FxTaxApplication", getString(R.string.install_newapk)+f.getAbsolutePath());
		Intent intent = new Intent();
		// The flag is needed because the activity is started from a Service context, not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// The APK MIME type with a file Uri routes the intent to the system package installer.
		intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
		startActivity(intent);
	}

}
