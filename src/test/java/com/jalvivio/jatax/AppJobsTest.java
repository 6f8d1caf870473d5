/*
 * Runs app-level jobs under Robolectric against a TaxService server that is started before each
 * test and stopped after it: the update check, the download service with its progress notification
 * and install intent, popup and system notices, feedback, the about screen, network-state
 * handling, exit and crash logging. The @Before method clears the shared AppState singleton and
 * deletes the saved APK, so no test sees what an earlier one left. Helpers read the latest showing
 * dialog, drain the shadow application's queues of started services and activities, and inflate
 * the notification's RemoteViews to read its percent. Tests that stop the server start a new one
 * before returning, so @After has a running server to stop.
 */
package com.jalvivio.jatax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.bean.AppUpdateInfoBean;
import com.jalvivio.jatax.bean.PopupNoticeBean;
import com.jalvivio.jatax.common.AppConfig;
import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.download.DownloadDbHelper;
import com.jalvivio.jatax.notice.NoticeDbHelper;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.service.DownLoadService;
import com.jalvivio.jatax.service.NetStateService;

import taxservice.TaxService;

/** App jobs: update check and download, notices, system notices, feedback, about, network state, exit. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

	/**
	 * Byte length expected of the served installer. The notification's progress bar must have it
	 * as its max, and the resume test sizes its partial file to it.
	 */
	private static final int APK_SIZE = 524288;

	private TaxService server;
	private Application app;

	@Before
	public void startServer() {
		// A new server for each test, so server-side records such as received feedback begin from
		// the server's starting data.
		server = TaxService.start();
		app = RuntimeEnvironment.getApplication();
		// AppState is a process-wide singleton that outlives each test. Clearing these fields
		// stops login, shown notices, version name, network flag and download intent from carrying
		// over between tests.
		AppState state = AppState.getInstance();
		state.setLoginInfo(null);
		state.setShownNotices(null);
		state.setVersionName(null);
		state.setNetworkAvailable(false);
		state.setDownloadServiceIntent(null);
		// Storage reads as mounted in every test, and any APK left by an earlier test is deleted
		// so each download starts with no saved file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		apk().delete();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	// ---------------------------------------------------------------- update check, download, install

	@Test
	public void updatePutOffAtSplashIsTakenOnTheCheckScreenDownloadedAndOffered() throws Exception {
		// StartApp.launch keeps what the splash offered in StartApp.offered. Here the offer is put
		// off, then taken up from the check screen.
		MainActivity main = StartApp.launch();
		assertTrue(StartApp.offered, StartApp.offered.startsWith("1. 新增个税计算器"));
		CheckUpdateActivity check = StartApp.openItem(main, "检查更新");
		assertEquals("1.0", Phone.text(check, R.id.tv_version));
		Phone.tap(check, R.id.check_btn);
		// waitFor polls until the latest showing dialog has this title, because the check answers
		// asynchronously.
		Phone.waitFor("the update dialog", () -> "版本更新".equals(shown(R.id.dialog_title)));
		Phone.tapInDialog(R.id.dialog_btn_ok);
		assertTrue(check.findViewById(R.id.check_btn).isEnabled());
		// started() drains the started-service queue until it reaches DownLoadService. Its
		// component must match the intent AppState keeps, which the exit code uses to stop it.
		Intent intent = started(DownLoadService.class);
		assertEquals(AppState.getInstance().getDownloadServiceIntent().getComponent(), intent.getComponent());

		// The captured intent is replayed into a service controller with start id 1, so the
		// download runs here, where its notification and result can be read.
		ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, 1);
		Notification notification = shadowOf(notifications()).getNotification(18);
		// Read while the download is running: the first progress shown is 0%.
		assertEquals("0%", percent(notification));
		Intent install = installOffered(service);
		assertEquals("100%", percent(notification));
		// Once the install is offered, the progress notification is cancelled and the lookup
		// returns null.
		assertNull(shadowOf(notifications()).getNotification(18));
		assertEquals(Uri.fromFile(apk()), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved file must match, byte for byte, what the server serves at the download URL.
		assertArrayEquals(served(), Files.readAllBytes(apk().toPath()));
	}

	@Test
	public void theSameVersionIsCurrentAtSplashAndOnTheCheckScreen() {
		// Sets the installed version to the offered 1.1, so both the splash and the check screen
		// find nothing newer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		MainActivity main = StartApp.launch();
		assertNull(StartApp.offered);
		CheckUpdateActivity check = StartApp.openItem(main, "检查更新");
		Phone.tap(check, R.id.check_btn);
		Phone.toast("已是最新版本");
		// The button is re-enabled when the check ends. Only then is it certain that no update
		// dialog followed.
		Phone.waitFor("the button back", () -> check.findViewById(R.id.check_btn).isEnabled());
		assertNull(shown(R.id.dialog_title));
	}

	@Test
	public void aSavedApkIsInstalledAtOnceOnlyWhenItIsTheOfferedVersion() throws Exception {
		// a real APK of this app, version 1.0, read by the phone's package parser: not the offered 1.1, so fetched anew
		Properties config = new Properties();
		// The test config names the APK built for the app's resources, and it is copied to the
		// download path.
		config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
		apk().getParentFile().mkdirs();
		Files.copy(new File(config.getProperty("android_resource_apk")).toPath(), apk().toPath());
		// That saved file parses as 1.0, not the offered 1.1, so the service downloads again and
		// overwrites it with the served bytes.
		installOffered(Robolectric.buildService(DownLoadService.class, updateIntent()).create().startCommand(0, 1));
		assertArrayEquals(served(), Files.readAllBytes(apk().toPath()));
		// the stub's bytes are no APK; here the parser is told the saved file is 1.1: installed with nothing fetched
		PackageInfo saved = new PackageInfo();
		saved.packageName = app.getPackageName();
		saved.versionName = "1.1";
		// The shadow package manager now reports 1.1 for the saved path. The service therefore
		// goes straight to the install, and no progress notification is posted.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk().getAbsolutePath(), saved);
		ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class, updateIntent()).create().startCommand(0, 1);
		assertNull(shadowOf(notifications()).getNotification(18));
		assertEquals(Uri.fromFile(apk()), installOffered(service).getData());
	}

	@Test
	public void anInterruptedDownloadResumesWhereItsTableSaysAndReportsItsProgress() throws Exception {
		Intent intent = updateIntent();
		String url = ((AppUpdateInfoBean) intent.getSerializableExtra("updateData")).getDownloadURL();
		SQLiteDatabase db = new DownloadDbHelper(app).getWritableDatabase();
		// One row for thread 0 covers bytes 0 to APK_SIZE-1, with 200000 already done. 200000 /
		// 524288 is about 38.1%, so the first notification reads "38%".
		db.execSQL("insert into " + AppConfig.downloadTableName + "(thread_id, start_pos, end_pos, compelete_size, url) values (?,?,?,?,?)",
				new Object[] {0, 0, APK_SIZE - 1, 200000, url});
		apk().getParentFile().mkdirs();
		// The partial file has full length but holds only zeros. The resume writes from offset
		// 200000 onward, so the first 200000 bytes stay zero, as the later assertions check.
		try (RandomAccessFile partial = new RandomAccessFile(apk(), "rw")) {
			partial.setLength(APK_SIZE);
		}
		ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, 1);
		Notification notification = shadowOf(notifications()).getNotification(18);
		assertEquals("38%", percent(notification));
		installOffered(service);
		assertEquals("100%", percent(notification));
		byte[] saved = Files.readAllBytes(apk().toPath()), served = served();
		assertArrayEquals(new byte[200000], Arrays.copyOf(saved, 200000));
		assertArrayEquals(Arrays.copyOfRange(served, 200000, APK_SIZE), Arrays.copyOfRange(saved, 200000, APK_SIZE));
		// The resume row is deleted once the download completes.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, AppConfig.downloadTableName));
	}

	@Test
	public void aSecondStartWhileDownloadingAddsNoRefreshThreadAndAnUnreachableServerStopsTheService() throws Exception {
		Intent intent = updateIntent();
		ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, 1);
		// A snapshot taken after the first start. After the second start, no refresh thread
		// outside this snapshot may be alive.
		Set<Thread> refreshing = refreshThreads();
		service.startCommand(0, 2);
		assertTrue(refreshing.containsAll(refreshThreads()));
		installOffered(service);
		// the installer's size can't be had: said, and the service stops
		apk().delete();
		server.stop();
		// A new controller with the same intent: the file is gone and the server is down, so this
		// run reaches the failure path.
		ServiceController<DownLoadService> failed = Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, 1);
		Phone.toast("下载失败");
		assertTrue(shadowOf(failed.get()).isStoppedBySelf());
		failed.destroy();
		// Restarted so that @After has a running server to stop.
		server = TaxService.start();
	}

	// ---------------------------------------------------------------- notices

	@Test
	public void currentNoticesPopUpOncePageByPage() {
		StartApp.launch();
		// The first launch pops both current notices, in this order.
		assertEquals(Arrays.asList("2001", "2002"), popped());
		NoticeActivity notice = Phone.open(StartApp.popup);
		assertTrue(loaded(notice).contains("征期"));
		// On the first page the previous button is hidden. On the last page the next button is
		// relabelled and closes the screen.
		assertEquals(View.GONE, notice.findViewById(R.id.btn_last).getVisibility());
		Phone.tap(notice, R.id.btn_next);
		assertTrue(loaded(notice).contains("周六"));
		assertEquals("关闭", Phone.text(notice, R.id.btn_next));
		Phone.tap(notice, R.id.btn_next);
		assertTrue(notice.isFinishing());
		// A second launch pops nothing, because the shown notices are remembered.
		StartApp.launch();
		assertNull(popped());
	}

	@Test
	public void aStoredNoticeIsExcludedOnlyUntilItExpires() throws Exception {
		StartApp.launch();
		NoticeDbHelper helper = new NoticeDbHelper(app);
		// Backdating the stored expiry of notice 2001 lifts its exclusion, so it pops again.
		// Notice 2002 stays excluded.
		helper.getNoticetDao().updateRaw("update popup_notice set expireAt = ? where id = ?", "2000-01-01 00:00:00", "2001");
		helper.close();
		StartApp.launch();
		assertEquals(Arrays.asList("2001"), popped());
	}

	@Test
	public void systemNoticesShowEveryCurrentNoticeEvenOnesAlreadyShown() {
		MainActivity main = StartApp.launch();
		SystemNoticeActivity notices = StartApp.openItem(main, "系统消息");
		// Lets the notice list load before the first page is read.
		Phone.settle();
		assertTrue(loaded(notices).contains("征期"));
		Phone.tap(notices, R.id.btn_next);
		assertTrue(loaded(notices).contains("周六"));
		Phone.tap(notices, R.id.btn_next);
		assertTrue(notices.isFinishing());
	}

	// ---------------------------------------------------------------- feedback, about

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
		FeedBackActivity feedback = StartApp.openItem(StartApp.launch(), "意见反馈");
		// Content made only of spaces is refused in the same way as empty content.
		Phone.type(feedback, R.id.yjfk_content, "   ");
		Phone.tap(feedback, R.id.btn_commit);
		Phone.toast("请输入反馈内容");
		Phone.type(feedback, R.id.yjfk_content, "希望增加夜间模式");
		Phone.tap(feedback, R.id.btn_commit);
		Phone.settle();
		Phone.toast("提交成功");
		assertTrue(feedback.isFinishing());
		// Reflection reads the server's private feedback list. Its single entry shows that only
		// the real text arrived and the blank attempt was never sent.
		java.lang.reflect.Field kept = TaxService.class.getDeclaredField("feedback");
		kept.setAccessible(true);
		assertEquals(Arrays.asList("希望增加夜间模式"), kept.get(server));
	}

	@Test
	public void aboutShowsItsTitleAndTheAppVersion() {
		AboutActivity about = StartApp.openItem(StartApp.launch(), "关于");
		assertEquals("关于", Phone.text(about, R.id.head_title));
		// The package version 1.0 is shown with a "V" prefix.
		assertEquals("V1.0", Phone.text(about, R.id.about_version));
	}

	// ---------------------------------------------------------------- network state, exit

	@Test
	public void offlineTheSplashWaitsInItsDialogUntilTheNetworkReturns() {
		// Clears the active network. The shadow is returned so the test can bring the network back
		// later.
		ShadowConnectivityManager net = offline();
		ActivityController<SplashActivity> splash = openSplash();
		// The splash started NetStateService. Building it from that intent lets its receiver see
		// the connectivity broadcast sent later.
		ServiceController<NetStateService> service = Robolectric.buildService(NetStateService.class, started(NetStateService.class)).create().startCommand(0, 1);
		assertFalse(AppState.getInstance().isNetworkAvailable());
		assertEquals("网络不可用，请检查网络设置", shown(R.id.dialog_desc));
		Phone.tapInDialog(R.id.dialog_btn_ok);
		// OK on the offline dialog opens the system settings screen.
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		// A connected Wi-Fi network plus the connectivity broadcast makes the service mark the
		// network available and close the dialog. The splash then moves on to MainActivity.
		net.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Phone.waitFor("the dialog to close", () -> shown(R.id.dialog_desc) == null);
		assertTrue(AppState.getInstance().isNetworkAvailable());
		assertEquals(MainActivity.class.getName(), Phone.nextStarted(splash.get()).getComponent().getClassName());
		// Both are destroyed so that nothing keeps watching the network after the test.
		service.destroy();
		splash.destroy();
	}

	@Test
	public void offlineContinueGoesOnToTheUpdateCheckAndBackEndsTheApp() {
		offline();
		ActivityController<SplashActivity> splash = openSplash();
		// Cancel means carrying on offline: a toast appears, and the update check still runs.
		Phone.tapInDialog(R.id.dialog_btn_cancle);
		Phone.toast("当前无网络连接");
		Phone.waitFor("the update check", () -> "版本更新".equals(shown(R.id.dialog_title)));
		splash.destroy();
		// A second splash: back pressed on its dialog ends the process, which is polled until
		// ShadowProcess records the kill.
		splash = openSplash();
		ShadowDialog.getLatestDialog().onBackPressed();
		Phone.waitFor("the app to end", () -> ShadowProcess.wasKilled(android.os.Process.myPid()));
		splash.destroy();
	}

	@Test
	public void exitStopsBothServicesAndFinishesEveryScreen() {
		MainActivity main = StartApp.launch(true);
		Activity about = StartApp.openItem(main, "关于");
		// The ActivityManager shadow reports both services as running, so exit has them to stop.
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (Class<?> s : new Class<?>[] {DownLoadService.class, NetStateService.class}) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, s);
			running.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
		main.onBackPressed();
		assertEquals("确定要退出吗？", shown(R.id.dialog_desc));
		Phone.tapInDialog(R.id.dialog_btn_ok);
		// Services are stopped in this order: the download service first, then the network-state
		// service.
		assertEquals(DownLoadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(NetStateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertTrue(about.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void aCrashIsLoggedAloneToTheCrashFolderAndEndsTheApp() throws Exception {
		MainActivity main = StartApp.launch();
		// A log file is placed in the crash folder beforehand. Afterwards only the new crash log
		// may remain there.
		File folder = new File(Environment.getExternalStorageDirectory(), "com.jalvivio.jatax/crash");
		folder.mkdirs();
		new File(folder, "crash-older.log").createNewFile();
		// The previous security manager is kept and restored in the finally block.
		SecurityManager kept = System.getSecurityManager();
		// the handler ends the process with System.exit once its file is written: refused here, so the test goes on
		System.setSecurityManager(new SecurityManager() {
			// Every permission check passes, so only exit is refused.
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("the test JVM stays");
			}
		});
		try {
			// The thread's uncaught exception reaches the default handler that the app installed
			// at launch.
			Thread crash = new Thread(() -> {
				throw new IllegalStateException("a crash in the background");
			});
			crash.start();
			crash.join();
		} finally {
			System.setSecurityManager(kept);
		}
		File[] logs = folder.listFiles();
		// A single file means the older log was removed when the new one was written.
		assertEquals(1, logs.length);
		// The name is "crash-", four digits, five dash-separated two-digit groups, a dash, a
		// number, then ".log".
		assertTrue(logs[0].getName(), logs[0].getName().matches("crash-\\d{4}(-\\d\\d){5}-\\d+\\.log"));
		String log = new String(Files.readAllBytes(logs[0].toPath()));
		// The log carries version and device model lines, and the stack trace's first frame is in
		// this test class.
		assertTrue(log, log.contains("versionName=1.0\n") && log.contains("MODEL=" + android.os.Build.MODEL + "\n"));
		assertTrue(log, log.contains("java.lang.IllegalStateException: a crash in the background\n\tat " + getClass().getName()));
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	// ---------------------------------------------------------------- helpers

	/** The ids of the notices that the last launch popped up, null if none. */
	private static List<String> popped() {
		// StartApp.popup is null when the last launch popped nothing.
		if (StartApp.popup == null) {
			return null;
		}
		List<String> ids = new ArrayList<String>();
		// The popup intent carries the notice beans as a parcelable list under "noticeList".
		for (Object bean : StartApp.popup.getParcelableArrayListExtra("noticeList")) {
			ids.add(((PopupNoticeBean) bean).getId());
		}
		return ids;
	}

	private ShadowConnectivityManager offline() {
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		net.setActiveNetworkInfo(null);
		return net;
	}

	/** The splash, kept to be destroyed: left offline, its thread would go on watching the network. */
	private ActivityController<SplashActivity> openSplash() {
		// Built from the launcher intent. setup() takes it through create, start and resume.
		return Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
	}

	/** Text of the view on the dialog showing now, null when no such dialog shows. */
	private static String shown(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog that is showing counts. A dismissed latest dialog gives null, like no
		// dialog at all.
		View view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
		return view instanceof TextView ? ((TextView) view).getText().toString() : null;
	}

	private Intent started(Class<?> service) {
		// Drains the queue. Services started before the one wanted are discarded along the way.
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
			if (next.getComponent().getClassName().equals(service.getName())) {
				return next;
			}
		}
		throw new AssertionError(service.getSimpleName() + " not started");
	}

	/** The service's intent as the update dialog builds it, with the stub's offer to version 1.0. */
	private Intent updateIntent() throws Exception {
		// Built with the app's own client and parser, from the server's answer to version 1.0.
		return new Intent(app, DownLoadService.class).putExtra("updateData",
				ResponseParser.getInstance().parseAppUpdate(new TaxApiClient(app).getLastNewVersion("1.0")));
	}

	/** Waits until the download service offers the install and stops; destroys it as the phone then would. */
	private Intent installOffered(ServiceController<DownLoadService> service) {
		// The service stops itself once it has started the install activity.
		Phone.waitFor("the install", () -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		// Skips any other started activities until it finds the ACTION_VIEW install intent.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (Intent.ACTION_VIEW.equals(next.getAction())) {
				return next;
			}
		}
		throw new AssertionError("no install offered");
	}

	/** The download service's progress refresh threads alive now. */
	private static Set<Thread> refreshThreads() {
		// Threads are matched by class-name suffix among all live threads.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().endsWith("DownLoadService$ProgressRefreshThread"))
				.collect(Collectors.toSet());
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private String percent(Notification notification) {
		// The RemoteViews are inflated into a throwaway parent so that their views can be read.
		View view = notification.contentView.apply(app, new FrameLayout(app));
		ProgressBar bar = (ProgressBar) view.findViewById(R.id.notif_progress);
		assertEquals(APK_SIZE, bar.getMax());
		return Phone.text(view, R.id.notif_percent);
	}

	private static String loaded(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.content_webview)).getLastLoadDataWithBaseURL().data;
	}

	private static File apk() {
		// The file name is fixed to the offered version 1.1 and lives in AppConfig.appDir.
		return new File(AppConfig.appDir, "JATax-1.1.apk");
	}

	private static byte[] served() throws Exception {
		return new URL("http://203.0.113.10:8081/JATaxService/download/JATax-1.1.apk").openStream().readAllBytes();
	}
}
