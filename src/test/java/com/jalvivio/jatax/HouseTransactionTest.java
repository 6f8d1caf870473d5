package com.jalvivio.jatax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.bean.GRFCJYCLInfoBean;
import com.jalvivio.jatax.common.AppConfig;
import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.photo.ImageFolderActivity;
import com.jalvivio.jatax.photo.PreviewImgActivity;
import com.jalvivio.jatax.photo.SelectPicActivity;
import com.jalvivio.jatax.photo.util.PhotoManager;
import com.jalvivio.jatax.photo.util.PhotoSelection;
import com.jalvivio.jatax.util.FileDigest;
import com.jalvivio.jatax.util.IntentUtil;
import com.jalvivio.jatax.view.HorizontalListView;

import taxservice.TaxService;

/** House transactions (issue 8): apply with photos, track the applications, see a result, supplement materials. */
@RunWith(RobolectricTestRunner.class)
public class HouseTransactionTest {

	private TaxService server;
	private final List<String> gallery = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		server = TaxService.start();
		AppState.getInstance().setLoginInfo(null);
		PhotoSelection.selected.clear();
		IntentUtil.deleteFile(AppConfig.picDir); // what the forms of earlier tests, never destroyed, left
		com.jalvivio.jatax.util.AppConfig.getInstance().setContext(app()); // as the splash does, for tests opened past it
		// the phone: a card, a camera app, three pictures in its gallery
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = camera.activityInfo.name = "camera";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dcim.mkdirs();
		for (int i = 1; i <= 3; i++) {
			gallery.add(picture(new File(dcim, "IMG_" + i + ".jpg")));
		}
		// the phone's media provider: its pictures, and the scan that the capture intent asks of it
		ContentProvider media = new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor rows = new MatrixCursor(columns);
				for (String path : gallery) {
					rows.addRow(new Object[] {path});
				}
				return rows;
			}

			@Override
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle scanned = new Bundle(); // the scanned file keeps its file Uri: the camera writes there
				scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return scanned;
			}

			// @formatter:off
			@Override public boolean onCreate() { return true; }
			@Override public String getType(Uri uri) { return null; }
			@Override public Uri insert(Uri uri, ContentValues values) { return null; }
			@Override public int delete(Uri uri, String where, String[] args) { return 0; }
			@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
			// @formatter:on
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		media.attachInfo(app(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		PhotoManager.getInstance().init(app());
		PhotoManager.getInstance().getFolders(true);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void applyWithCameraAndGalleryPhotosUploadsTheZip() throws Exception {
		GrfcjyMainActivity house = houseScreen("zhangsan01", "zs123456");
		Phone.tap(house, R.id.grfcjy_add_lin);
		Intent toAdd = Phone.nextStarted(house);
		GrfcjyAddActivity add = Phone.open(toAdd);
		Phone.settle();
		Phone.tap(add, R.id.grfcjy_add_type);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.fcjy_pop_tv_type1).performClick();
		Phone.settle();
		assertEquals("个人非居住用房", Phone.text(add, R.id.grfcjy_add_type));
		ListView form = (ListView) add.findViewById(R.id.grfcjy_add_listView);
		assertEquals(7, form.getAdapter().getCount());
		type(form, 0, "试验路8号");
		type(form, 1, "13800000001");
		addPhoto(form, 2, R.id.pic_pop_btn_take);
		snap(add);
		for (int item = 3; item <= 5; item++) {
			addPhoto(form, item, R.id.pic_pop_btn_choose);
			pick(add, item == 4 ? new int[] {0, 2} : new int[] {1});
		}
		// a thumbnail opens the preview, whose delete removes that photo
		String dropped = paths(form, 4).get(1);
		HorizontalListView strip = (HorizontalListView) row(form, 4).findViewById(R.id.fcjy_item_lv_pic);
		strip.performItemClick(strip.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		Intent toPreview = Phone.nextStarted(add);
		PreviewImgActivity preview = Phone.open(toPreview);
		assertEquals("(2/2)", Phone.text(preview, R.id.photo_preview_tv_num));
		Phone.tap(preview, R.id.photo_preview_btn_del);
		Phone.tap(preview, R.id.head_back);
		Phone.answer(add, toPreview, preview);
		assertEquals("[1, 1, 1, 1]", Arrays.toString(new int[] {paths(form, 2).size(), paths(form, 3).size(), paths(form, 4).size(), paths(form, 5).size()}));
		assertFalse(new File(dropped).exists());
		submit(add);
		Phone.toast("提交成功，申请编号3，请等待审核");
		try (ZipFile zip = new ZipFile(AppConfig.zipPath)) { // the bureau checked that each required item is in it
			assertEquals(4, zip.size());
		}
		Phone.answer(house, toAdd, add);
		// the bureau keeps it: first in the user's list, waiting for review
		Phone.tap(house, R.id.grfcjy_search_lin);
		ListView list = applications(Phone.follow(house));
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("试验路8号 个人非居住用房 待审核", rowText(list, 0));
	}

	/** Text rows scrolled away and back are bound again, each time on the same view: one watcher keeps what is typed. */
	@Test
	public void formRowsBoundAgainKeepOneWatcherOnTheirText() {
		StartApp.logIn("zhangsan01", "zs123456");
		GrfcjyAddActivity add = Phone.open(GrfcjyAddActivity.class);
		Phone.settle();
		ListView form = (ListView) add.findViewById(R.id.grfcjy_add_listView);
		for (int i = 0; i < 3; i++) {
			row(form, 6);
			row(form, 0);
		}
		TextView address = (TextView) row(form, 0).findViewById(R.id.fcjy_item_tv_addr);
		assertEquals(1, shadowOf(address).getWatchers().size());
		address.setText("试验路8号");
		assertEquals("试验路8号", ((GRFCJYCLInfoBean) form.getAdapter().getItem(0)).getContent().getText());
	}

	@Test
	public void trackListsTheApplications() {
		GrfcjyMainActivity house = houseScreen("zhangsan01", "zs123456");
		Phone.tap(house, R.id.grfcjy_search_lin);
		GrfcjyQueryListActivity track = Phone.follow(house);
		ListView list = applications(track);
		assertEquals("示范路200号3层 个人非居住用房 补充资料", rowText(list, 0));
		View passed = row(list, 1);
		assertEquals(View.VISIBLE, passed.findViewById(R.id.grfcjy_query_item_tongguo).getVisibility());
		assertEquals(View.GONE, passed.findViewById(R.id.grfcjy_query_item_status).getVisibility());
	}

	@Test
	public void aPassedApplicationShowsTheBureausResult() {
		StartApp.logIn("zhangsan01", "zs123456");
		GrfcjyQueryListActivity track = Phone.open(GrfcjyQueryListActivity.class);
		Phone.tapRow(applications(track), 1);
		GrfcjyResultActivity result = Phone.follow(track);
		assertEquals("示范路100弄5号1201室", Phone.text(result, R.id.grfcjy_result_tv_addr));
		assertEquals(LocalDate.now().minusDays(20) + " 10:00", Phone.text(result, R.id.grfcjy_result_tv_date));
		assertEquals("个人居住用房", Phone.text(result, R.id.grfcjy_result_tv_type));
		assertTrue(Phone.text(result, R.id.grfcjy_result_tv_content).startsWith("您的申请已审核通过"));
	}

	@Test
	public void supplementSendsTheWantedItemsAndTheApplicationWaitsAgain() throws Exception {
		StartApp.logIn("zhangsan01", "zs123456");
		GrfcjyQueryListActivity track = Phone.open(GrfcjyQueryListActivity.class);
		ListView list = applications(track);
		Phone.tapRow(list, 0);
		Intent toSupply = Phone.nextStarted(track);
		assertEquals("2 grfjzyf", toSupply.getStringExtra("id") + " " + toSupply.getStringExtra("type"));
		GrfcjySupplyActivity supply = Phone.open(toSupply);
		Phone.settle();
		ListView form = (ListView) supply.findViewById(R.id.grfcjy_supply_listView);
		assertEquals("房屋买卖合同", ((TextView) row(form, 0).findViewById(R.id.fcjy_item_tv_title)).getText().toString());
		assertEquals(2, form.getAdapter().getCount());
		addPhoto(form, 0, R.id.pic_pop_btn_take);
		snap(supply);
		type(form, 1, "补第3页");
		submit(supply);
		Phone.toast("补充资料已提交，请等待审核");
		Phone.answer(track, toSupply, supply);
		assertEquals("示范路200号3层 个人非居住用房 待审核", rowText(list, 0));
	}

	/** Submit stops at the first required item left empty, and shows it; nothing is sent. */
	@Test
	public void aRequiredItemLeftEmptyStopsTheSubmit() throws Exception {
		StartApp.logIn("zhangsan01", "zs123456");
		GrfcjyAddActivity add = Phone.open(GrfcjyAddActivity.class);
		Phone.settle();
		ListView form = (ListView) add.findViewById(R.id.grfcjy_add_listView);
		type(form, 0, "试验路9号");
		type(form, 1, "13800000001");
		addPhoto(form, 2, R.id.pic_pop_btn_take);
		snap(add);
		row(form, 6); // the user is at the end of the form; the check brings the first empty one, 身份证明, to the top
		Phone.tap(add, R.id.head_textBtn);
		Phone.settle();
		Phone.toast("请填写必填项");
		assertEquals(3, form.getFirstVisiblePosition());
		assertEquals(2, applications(Phone.open(GrfcjyQueryListActivity.class)).getAdapter().getCount());
	}

	/** The supplement hashes the zip it sends each time: the bureau would refuse a stale MD5. */
	@Test
	public void aSupplementPutOffAndSentLaterHashesTheZipItSends() throws Exception {
		StartApp.logIn("zhangsan01", "zs123456");
		// the upload put off at the mobile-data question, a photo added, then sent
		Intent toSupply = new Intent(app(), GrfcjySupplyActivity.class).putExtra("id", "2").putExtra("type", "grfjzyf");
		GrfcjySupplyActivity supply = Phone.open(toSupply);
		Phone.settle();
		ListView form = (ListView) supply.findViewById(R.id.grfcjy_supply_listView);
		addPhoto(form, 0, R.id.pic_pop_btn_take);
		snap(supply);
		Phone.tap(supply, R.id.head_textBtn);
		Phone.settle();
		Phone.tapInDialog(R.id.dialog_btn_cancle);
		addPhoto(form, 0, R.id.pic_pop_btn_choose);
		pick(supply, 0);
		submit(supply);
		Phone.toast("补充资料已提交，请等待审核");
	}

	/** The camera answers a screen rebuilt while it was open, so its photo is lost: the form says so and stays usable. */
	@Test
	public void aPhotoLostWhileTheCameraWasOpenLeavesTheFormUsable() throws Exception {
		StartApp.logIn("zhangsan01", "zs123456");
		ActivityController<GrfcjyAddActivity> add = Robolectric.buildActivity(GrfcjyAddActivity.class).setup();
		Phone.settle();
		addPhoto((ListView) add.get().findViewById(R.id.grfcjy_add_listView), 2, R.id.pic_pop_btn_take);
		cameraAnswersTheRebuiltScreen(add);
		Intent toSupply = new Intent(app(), GrfcjySupplyActivity.class).putExtra("id", "2").putExtra("type", "grfjzyf");
		ActivityController<GrfcjySupplyActivity> supply = Robolectric.buildActivity(GrfcjySupplyActivity.class, toSupply).setup();
		Phone.settle();
		addPhoto((ListView) supply.get().findViewById(R.id.grfcjy_supply_listView), 0, R.id.pic_pop_btn_take);
		cameraAnswersTheRebuiltScreen(supply);
	}

	@Test
	public void pagingStopsAtTheEndAndPullDownStartsAgain() throws Exception {
		StartApp.logIn("wangwu01", "ww123456");
		for (int i = 1; i <= 21; i++) {
			upload("地址" + i, "fczs", "sfzm", "htfb");
		}
		GrfcjyQueryListActivity track = Phone.open(GrfcjyQueryListActivity.class);
		ListView list = applications(track);
		assertEquals(20, list.getAdapter().getCount());
		Phone.pull(track, -1);
		Phone.toast("已全部加载");
		assertEquals(21, list.getAdapter().getCount());
		assertEquals("地址1", rowText(list, 20).split(" ")[0]);
		ShadowToast.reset();
		Phone.pull(track, -1);
		assertEquals(21, list.getAdapter().getCount());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		Phone.pull(track, 1);
		assertEquals(20, list.getAdapter().getCount());
		Phone.pull(track, -1);
		assertEquals(21, list.getAdapter().getCount());
	}

	/** A reload that brings no rows, here refused as the login is gone, leaves none of the old rows on screen. */
	@Test
	public void aRefusedReloadLeavesNoOldRowsOnScreen() throws Exception {
		StartApp.logIn("zhangsan01", "zs123456");
		GrfcjyQueryListActivity track = Phone.open(GrfcjyQueryListActivity.class);
		ListView list = applications(track);
		assertEquals(2, list.getChildCount());
		server.stop();
		server = TaxService.start(); // the bureau's server restarted: the session is gone
		Phone.pull(track, 1);
		Phone.toast("请先登录");
		assertEquals(0, list.getChildCount());
	}

	// ---------------------------------------------------------------- the user's hands

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String picture(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	private static List<String> paths(ListView form, int item) {
		return ((GRFCJYCLInfoBean) form.getAdapter().getItem(item)).getContent().getPathList();
	}

	private static void type(ListView form, int item, String text) {
		((TextView) row(form, item).findViewById(R.id.fcjy_item_tv_addr)).setText(text);
	}

	/** The title bar's submit; on mobile data the app asks first, and the user goes on. */
	private static void submit(Activity form) {
		Phone.tap(form, R.id.head_textBtn);
		Phone.settle();
		Phone.tapInDialog(R.id.dialog_btn_ok);
		Phone.settle();
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
	}

	/** The application list, loaded. */
	private static ListView applications(GrfcjyQueryListActivity track) {
		Phone.settle();
		return (ListView) track.findViewById(R.id.listview);
	}

	private static String rowText(ListView list, int item) {
		View row = row(list, item);
		return Phone.text(row, R.id.grfcjy_query_item_addr) + " " + Phone.text(row, R.id.grfcjy_query_item_type) + " "
				+ Phone.text(row, R.id.grfcjy_query_item_status);
	}

	/** A zip of the given items of a type, as the form makes it: <type>/<item>/<name>. */
	private static File zip(String type, String... items) throws Exception {
		File zip = new File(app().getCacheDir(), "bills.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String item : items) {
				out.putNextEntry(new ZipEntry(type + "/" + item + "/1_0.jpg"));
				out.write(new byte[] {1, 2, 3});
			}
		}
		return zip;
	}

	/** An application of the logged-in user made through the app's client, as the form sends it. */
	private static void upload(String address, String... items) throws Exception {
		File zip = zip("grjzyf", items);
		ResponseParser.getInstance().parseResultBody(new TaxApiClient(app()).receiveBillsFromUser(zip.getPath(), address,
				"grjzyf", FileDigest.computeMd5(zip), "13800000003", ""));
	}

	/** The row of the list's item, scrolled into sight. */
	private static View row(ListView list, int item) {
		list.setSelection(item);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(item - list.getFirstVisiblePosition());
	}

	/** The add tile of an image item, then a button of the popup that asks: camera or gallery. */
	private static void addPhoto(ListView form, int item, int button) {
		HorizontalListView strip = (HorizontalListView) row(form, item).findViewById(R.id.fcjy_item_lv_pic);
		int last = strip.getAdapter().getCount() - 1;
		strip.performItemClick(strip.getChildAt(last), last, last);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The camera app: it writes its picture where the capture intent asks and answers OK. */
	private static void snap(Activity screen) throws Exception {
		Intent chooser = Phone.nextStarted(screen);
		Intent capture = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		picture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
		Phone.settle();
	}

	/** The camera app answers OK after the screen that asked was rebuilt; the file it was to fill is gone with the old screen. */
	private static void cameraAnswersTheRebuiltScreen(ActivityController<? extends Activity> screen) {
		Intent chooser = Phone.nextStarted(screen.get());
		screen.recreate();
		Phone.settle();
		ShadowToast.reset();
		shadowOf(screen.get()).receiveResult(chooser, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		Phone.toast("照片文件不存在");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The gallery picker: the first folder, the pictures at these places, confirm. */
	private static void pick(Activity screen, int... pictures) {
		Intent toFolders = Phone.nextStarted(screen);
		ImageFolderActivity folders = Phone.open(toFolders);
		ListView list = (ListView) folders.findViewById(R.id.photo_imgfolder_lv);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent toPictures = Phone.nextStarted(folders);
		SelectPicActivity select = Phone.open(toPictures);
		GridView grid = (GridView) select.findViewById(R.id.photo_selectpic_gv);
		for (int p : pictures) {
			grid.getChildAt(p).performClick();
		}
		Phone.tap(select, R.id.photo_selectpic_confirm);
		Phone.answer(folders, toPictures, select);
		Phone.answer(screen, toFolders, folders);
	}

	/** 个人房产交易 on the main screen, after a login. */
	private static GrfcjyMainActivity houseScreen(String user, String password) {
		MainActivity main = StartApp.launch();
		StartApp.logIn(user, password);
		return StartApp.openItem(main, "个人房产交易");
	}
}
