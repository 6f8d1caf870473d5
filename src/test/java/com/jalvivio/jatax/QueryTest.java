/*
 * Drives the app's query screens end to end under Robolectric, against a TaxService started before
 * each test and stopped after it. Each test launches the app at most once through launch(), opens
 * a main-grid item with openItem, types and taps through the Phone helpers, then reads rows, texts
 * and toasts to check what the server's data produced. Some tests reach private fields by
 * reflection: the server's data, to change it mid-test, and the map screen's objects, to read
 * markers and navigation points. Login state and the two location properties are reset before each
 * test, so no test inherits another's.
 */
package com.jalvivio.jatax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvivio.jatax.common.AppState;

import taxservice.TaxService;

/** Issue 6, the query jobs: queue, invoice, tax matter, enterprise, arrears, calculator, offices and map. */
@RunWith(RobolectricTestRunner.class)
public class QueryTest {

	/**
	 * Started in startServer and stopped in stopServer, so each test talks to its own server
	 * instance.
	 */
	private TaxService server;
	/**
	 * Null until launch() runs, and reset before each test, so a test's first openItem launches
	 * the app anew.
	 */
	private MainActivity main;

	@Before
	public void startServer() {
		server = TaxService.start();
		main = null;
		// Clearing the login keeps a login done in one test, such as the enterprise account's,
		// from carrying into the next.
		AppState.getInstance().setLoginInfo(null);
		// These two properties give the map screen its location fix; cleared, the map has none
		// unless a test sets them, as the offices test does.
		System.clearProperty("baidu.location.lat");
		System.clearProperty("baidu.location.lng");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The screen that the main screen's item opens, its first task done; the app is launched once a test. */
	private <T extends Activity> T openItem(String title) {
		launch();
		T screen = StartApp.openItem(main, title);
		// Waits for the loading dialog of the screen's first task to close, so its list or text is
		// filled before the test reads it.
		Phone.settle();
		return screen;
	}

	private void launch() {
		// Later calls in the same test reuse this main screen; the enterprise test, for one, opens
		// three items from one launch.
		if (main == null) {
			main = StartApp.launch();
		}
	}

	private static List<String> rows(Activity screen, int list, int... ids) {
		// The id must name an AdapterView, or the generic findViewById result fails with
		// ClassCastException when passed on.
		return Phone.rows(screen.findViewById(list), ids);
	}

	/** Picks the entry of the popup that the tap on {@code anchor} opened. */
	private static void pick(Activity screen, int anchor, int list, int position) {
		Phone.tap(screen, anchor);
		// The application's latest popup is taken to be the one the tap on the anchor just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView view = (ListView) popup.getContentView().findViewById(list);
		Phone.tapRow(view, position);
		// Waiting for the popup to close makes sure the pick has reached the screen before the
		// caller reads it.
		Phone.waitFor("the popup closed", () -> !popup.isShowing());
	}

	private static Object field(Object of, String name) {
		try {
			// getDeclaredField looks only at the object's own runtime class, so a field declared
			// in a superclass is not found.
			Field f = of.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(of);
		} catch (ReflectiveOperationException e) {
			// A missing or inaccessible field fails the test at once instead of yielding null.
			throw new AssertionError(e);
		}
	}

	// ---------------------------------------------------------------- queue

	@Test
	public void queueStatusShowsEachWindow() {
		LlcxActivity screen = openItem("流量查询");
		// The update time must have the yyyy-MM-dd HH:mm:ss shape, two-digit fields after a
		// four-digit year.
		assertTrue(Phone.text(screen, R.id.llcx_updatetime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Each row joins the window's name, its waiting count and the number now called, with "|".
		assertEquals(Arrays.asList("综合服务窗口|8|A029", "发票领购窗口|0|B012", "涉税咨询窗口|3|C005"),
				rows(screen, R.id.llcx_listview, R.id.llcx_name_item_tv, R.id.llcx_waitnum_item_tv, R.id.llcx_dqjh_item_tv));
		// once every number issued is served, no one waits: the screen says so
		for (JsonElement window : ((JsonObject) field(server, "data")).getAsJsonArray("counters")) {
			// With served equal to issued, zero people wait at every window, and the reopened
			// screen lists no rows at all.
			window.getAsJsonObject().add("served", window.getAsJsonObject().get("issued"));
		}
		// A second openItem reuses the launch but builds a new screen, whose first task fetches
		// the changed data.
		LlcxActivity empty = openItem("流量查询");
		assertEquals(0, ((ListView) empty.findViewById(R.id.llcx_listview)).getAdapter().getCount());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_result).getVisibility());
		assertEquals("当前无排队信息", Phone.text(empty, R.id.no_result));
	}

	// ---------------------------------------------------------------- invoice

	private void fillInvoice(Activity screen, String code, String number, String taxpayer, String captcha) {
		Phone.type(screen, R.id.ed_invoice_code, code);
		Phone.type(screen, R.id.ed_invoice_number, number);
		Phone.type(screen, R.id.ed_invoice_tax_number, taxpayer);
		Phone.type(screen, R.id.image_code, captcha);
		// The query runs as a task; settle below waits for it, so a toast or the result screen is
		// there when the caller checks.
		Phone.tap(screen, R.id.button_query);
		Phone.settle();
	}

	@Test
	public void invoiceIsCheckedWithTheSessionsCaptcha() {
		InvoiceInfoActivity screen = openItem("发票信息查询");
		// The captcha image must have been fetched and set as a bitmap before the query is filled
		// in.
		assertTrue(((ImageView) screen.findViewById(R.id.invoice_image)).getDrawable() instanceof BitmapDrawable);
		// The server ties each captcha to a session id, so the test types the code issued to the
		// app's current session.
		fillInvoice(screen, "3100181130", "01234568", "310106000000001", server.invoiceCaptchaOf(AppState.getInstance().getSessionId()));
		InvoiceQueryResultActivity result = Phone.follow(screen);
		assertEquals("查询结果：该发票已作废", Phone.text(result, R.id.tv_query_result));
		assertEquals("开票日期：2024-03-16，金额：560.00元", Phone.text(result, R.id.tv_query_content_4));
	}

	@Test
	public void invoiceResultWithThreeTipsLeavesTheFourthRowBlank() throws Exception {
		// The bean is parsed straight from a reply string, with no server call, to give the result
		// screen a case with only three tips.
		com.jalvivio.jatax.bean.InvoiceResultBean bean = com.jalvivio.jatax.parser.ResponseParser.getInstance().parseInvoiceResult(
				"{\"status\":0,\"result\":{\"title\":\"查询结果：发票信息真实有效\",\"tips\":[\"代码\",\"种类\",\"单位\"]}}");
		InvoiceQueryResultActivity result = Phone.open(new Intent(RuntimeEnvironment.getApplication(), InvoiceQueryResultActivity.class)
				.putExtra("bean", bean));
		assertEquals("单位", Phone.text(result, R.id.tv_query_content_3));
		// With three tips, the fourth row's text is the empty string.
		assertEquals("", Phone.text(result, R.id.tv_query_content_4));
	}

	@Test
	public void invoiceRefusesBadInputAndTheCaptchaBeforeRenewal() {
		InvoiceInfoActivity screen = openItem("发票信息查询");
		// The session's first captcha, kept to show it stops working once renewed.
		String first = server.invoiceCaptchaOf(AppState.getInstance().getSessionId());
		// the screen's checks: code 10 to 12, number 8, taxpayer number, captcha 4
		fillInvoice(screen, "310018113", "01234567", "310106000000001", first);
		Phone.toast("请输入10-12位发票代码");
		// The number here has seven digits against the eight required.
		fillInvoice(screen, "3100181130", "0123456", "310106000000001", first);
		Phone.toast("请输入8位发票号码");
		// A taxpayer number of one space counts as empty.
		fillInvoice(screen, "3100181130", "01234567", " ", first);
		Phone.toast("请输入纳税人识别号");
		// Two characters fail the four-character captcha check.
		fillInvoice(screen, "3100181130", "01234567", "310106000000001", "AB");
		Phone.toast("请输入4位验证码");
		// a tap on the image renews the captcha: the first code is then wrong
		Phone.tap(screen, R.id.invoice_image);
		// settle waits for the renewal task, so the server already holds the second captcha when
		// it is read.
		Phone.settle();
		String second = server.invoiceCaptchaOf(AppState.getInstance().getSessionId());
		assertNotEquals(first, second);
		// Every field now passes the screen's checks, so only the server's captcha check can
		// refuse this query.
		fillInvoice(screen, "3100181130", "01234567", "310106000000001", first);
		Phone.toast("验证码错误");
		// None of the refused queries started a result screen.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- tax matter

	@Test
	public void taxMatterFoundByRegistrationAndWritNumber() {
		TaxMatterQueryActivity screen = openItem("税收事项查询");
		Phone.type(screen, R.id.swdj_number, "310106000000001");
		Phone.type(screen, R.id.blws_number, "JAS2024000123");
		Phone.tap(screen, R.id.sssx_search_bt);
		// The search starts the matter screen, which follow opens with that same intent.
		TaxMatterActivity matter = Phone.follow(screen);
		List<String> shown = new ArrayList<String>();
		// The ten fields are read in this order and compared with the server's record for this
		// registration and writ number pair.
		for (int id : new int[] {R.id.tv_invoiceNo, R.id.tv_taxPayerName, R.id.tv_acceptByTheWay, R.id.tv_revenueRegisterId,
				R.id.tv_applyTime, R.id.tv_matters, R.id.tv_subordinateBranch, R.id.tv_status, R.id.tv_replyTime, R.id.tv_replyDesc}) {
			shown.add(Phone.text(matter, id));
		}
		assertEquals(Arrays.asList("JAS2024000123", "上海示范商贸有限公司", "办税服务厅", "310106000000001", "2024-05-06",
				"增值税一般纳税人资格登记", "第一税务所", "已办结", "2024-05-08", "准予登记"), shown);
	}

	@Test
	public void taxMatterNeedsBothNumbersAndRefusesAnUnknownPair() {
		TaxMatterQueryActivity screen = openItem("税收事项查询");
		// With both fields empty, the taxpayer number is checked first.
		Phone.tap(screen, R.id.sssx_search_bt);
		Phone.toast("纳税人识别号不能为空");
		Phone.type(screen, R.id.swdj_number, "310106000000001");
		// A writ number of two spaces counts as empty.
		Phone.type(screen, R.id.blws_number, "  ");
		Phone.tap(screen, R.id.sssx_search_bt);
		Phone.toast("文书号不能为空");
		// the writ number of the other matter
		Phone.type(screen, R.id.blws_number, "JAS2024000456");
		Phone.tap(screen, R.id.sssx_search_bt);
		Phone.toast("未查询到相关涉税事项");
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- enterprise

	@Test
	public void enterpriseAccountSeesItsOwnInformation() {
		// The app must be launched before logging in; the login goes through its own screen, not
		// the main grid.
		launch();
		StartApp.logIn("jaqiye01", "qy123456");
		// openItem reuses the launched main screen, which now carries this account's login.
		Activity info = openItem("企业基本信息");
		List<String> props = rows(info, R.id.qyjbxx_listView, R.id.qyjbxx_item_name, R.id.qyjbxx_item_value);
		assertEquals("纳税人识别号|310106000000001", props.get(0));
		assertEquals("纳税人名称|上海示范商贸有限公司", props.get(1));
		// Eight properties in all; only the first two are checked by value.
		assertEquals(8, props.size());
		Activity taxes = openItem("税种核定查询");
		// The first row joins tax, start date, end date, item and rate.
		assertEquals("增值税|2019-04-01|2099-12-31|商品销售|13%", rows(taxes, R.id.szhdcx_listview, R.id.szhdcx_item_tv1,
				R.id.szhdcx_item_tv2, R.id.szhdcx_item_tv3, R.id.szhdcx_item_tv4, R.id.szhdcx_item_tv5).get(0));
		Activity invoices = openItem("发票核定查询");
		assertEquals(Arrays.asList("增值税专用发票（十万元版）|25|50", "增值税普通发票（万元版）|50|100"),
				rows(invoices, R.id.fphdcx_listview, R.id.fphdcx_item_tv1, R.id.fphdcx_item_tv2, R.id.fphdcx_item_tv3));
	}

	// ---------------------------------------------------------------- arrears

	@Test
	public void arrearsListTheMatchingRows() {
		QSCXSearchActivity search = openItem("欠税查询");
		// Position 0 of the type popup picks the enterprise type, as the next line checks.
		pick(search, R.id.qscx_type_lin, R.id.qscx_pop_listView, 0);
		assertEquals("企业", Phone.text(search, R.id.qscx_type));
		// The term is part of a name; it matches the one enterprise whose name contains it.
		Phone.type(search, R.id.qscx_nsrname, "物流");
		Phone.tap(search, R.id.qscx_search_bt);
		QSCXResultActivity result = Phone.follow(search);
		// The result screen runs its own query after opening, so the test waits again before
		// reading rows.
		Phone.settle();
		assertEquals(Arrays.asList("上海示范物流有限公司|310106000000102|企业所得税|48600.50|周四|居民身份证|310102********2345|第二税务所"),
				rows(result, R.id.qscx_listView, R.id.qscx_nsrname_item, R.id.qscx_result_loadnum_item, R.id.qscx_result_qssz_item,
						R.id.qscx_result_total_item, R.id.qscx_result_fzrname_item, R.id.qscx_result_zjname_item,
						R.id.qscx_result_zjnum_item, R.id.qscx_result_ssjg_item));
	}

	@Test
	public void arrearsSearchNeedsTypeAndATermAndSaysWhenNothingMatches() {
		QSCXSearchActivity search = openItem("欠税查询");
		Phone.type(search, R.id.qscx_fzrname, "孙三");
		// A name alone, with no type picked, is refused with a toast and starts nothing.
		Phone.tap(search, R.id.qscx_search_bt);
		Phone.toast("请选择查询类型并至少填写一项查询条件");
		assertEquals(null, shadowOf(search).getNextStartedActivity());
		// 孙三 owes as an enterprise, not as an individual business
		pick(search, R.id.qscx_type_lin, R.id.qscx_pop_listView, 1);
		Phone.tap(search, R.id.qscx_search_bt);
		QSCXResultActivity result = Phone.follow(search);
		Phone.settle();
		// An empty result still opens the result screen, which shows the no-result text in place
		// of rows.
		assertEquals(View.VISIBLE, result.findViewById(R.id.no_result).getVisibility());
		assertEquals("未查询到欠税信息", Phone.text(result, R.id.no_result));
	}

	// ---------------------------------------------------------------- calculator

	private static List<String> calculate(CalculatorActivity screen, String income, String deduction) {
		Phone.type(screen, R.id.gongzi, income);
		Phone.type(screen, R.id.kouchue, deduction);
		Phone.tap(screen, R.id.result_btn);
		Phone.settle();
		// Name and value rows are read only after settle, once the calculation task has filled the
		// list.
		return rows(screen, R.id.calcu_listView, R.id.calcu_item_name, R.id.calcu_item_value);
	}

	@Test
	public void calculatorListsTheWageTax() {
		CalculatorActivity screen = openItem("个税计算器");
		// Worked: 10000 income minus 1000 deduction minus the fixed 5000 leaves 4000 taxable; at
		// 10% that is 400, less the 210 quick deduction, gives 190 tax, and 10000 - 1000 - 190 =
		// 8810 after tax.
		List<String> rows = calculate(screen, "10000", "1000");
		assertEquals(Arrays.asList("收入额|10000.00", "扣除额（三险一金等）|1000.00", "减除费用|5000.00", "应纳税所得额|4000.00",
				"适用税率|10%", "速算扣除数|210.00", "应纳税额|190.00", "税后收入|8810.00",
				"计算依据|个人所得税法2018年修正（月减除费用5000元）"), rows);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.hint_info).getVisibility());
	}

	@Test
	public void calculatorNamesEachTypesDeductionAndKeepsItsChecks() {
		CalculatorActivity screen = openItem("个税计算器");
		// business income deducts its costs
		pick(screen, R.id.calc_nslx_layout, R.id.nslx_pop_listView, 1);
		assertEquals("费用：", Phone.text(screen, R.id.calc_tv01));
		// an empty income is refused, and so is a date to come
		calculate(screen, "", "");
		Phone.toast("请输入用于计算纳税的月工资");
		Phone.tap(screen, R.id.calc_xzsj);
		// The year-plus control is read from the date dialog that the tap on the date field just
		// showed.
		View yearPlus = ShadowDialog.getLatestDialog().findViewById(R.id.datepicker_year_plus);
		long now = SystemClock.uptimeMillis();
		// The down and up touches press the year-plus control once, moving the picked year ahead
		// of the present.
		yearPlus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		yearPlus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		// The field's text before confirming is kept to show the refused date does not replace it.
		String before = Phone.text(screen, R.id.calc_xzsj);
		Phone.tapInDialog(R.id.datepicker_btn_ok);
		Phone.toast("不能选择未来的时间");
		assertEquals(before, Phone.text(screen, R.id.calc_xzsj));
	}

	// ---------------------------------------------------------------- offices and map

	/** The navigation button of the office's row, tapped, and the map screen it opens. */
	private static MyMapActivity mapOf(BsdzActivity list, int office) {
		// The navigation button inside the row's view is clicked, which starts the map screen with
		// the office's address and coordinates as extras.
		Phone.tapInRow(list, R.id.bsdz_listview, office, R.id.bsdz_btn_navigation);
		Intent intent = Phone.nextStarted(list);
		// The extras carry the address, then the longitude, then the latitude under
		// "dimensionality", all as strings; here for the second office.
		assertEquals("示范路300号|121.455|31.241", intent.getStringExtra("address") + "|" + intent.getStringExtra("longitude")
				+ "|" + intent.getStringExtra("dimensionality"));
		MyMapActivity map = Phone.open(intent);
		// Markers appear only after the map screen's own work, so the test waits until the list is
		// not empty.
		Phone.waitFor("a marker on the map", () -> !markers(map).isEmpty());
		return map;
	}

	private static String at(Object latLng) {
		// Formats a point as latitude,longitude; the second office gives "31.241,121.455".
		return ((LatLng) latLng).latitude + "," + ((LatLng) latLng).longitude;
	}

	/** Where the markers on the map stand-in are. */
	private static List<String> markers(MyMapActivity map) {
		List<String> at = new ArrayList<String>();
		// The map object and its overlays list are private fields; each overlay's position field
		// holds a LatLng.
		for (Object marker : (List<?>) field(field(map, "baiduMap"), "overlays")) {
			at.add(at(field(marker, "position")));
		}
		return at;
	}

	@Test
	public void officesListedAndTheMapRoutesFromTheFixToTheOffice() {
		BsdzActivity list = openItem("办税地址");
		assertEquals(Arrays.asList("第一税务所办税服务厅|示范路100号|021-50000001|工作日 9:00-17:00",
				"第二税务所办税服务厅|示范路300号|021-50000002|工作日 9:00-17:00", "房产交易税收办理点|示范路500号2楼|021-50000003|工作日 9:00-16:30"),
				rows(list, R.id.bsdz_listview, R.id.bsdz_tv_name, R.id.bsdz_tv_address, R.id.bsdz_tv_dutyTel, R.id.bsdz_tv_workTime));
		// Set before the map opens, these properties give the screen a fix at latitude 31.2,
		// longitude 121.4.
		System.setProperty("baidu.location.lat", "31.2");
		System.setProperty("baidu.location.lng", "121.4");
		MyMapActivity map = mapOf(list, 1);
		// The fix is marked first, the office second.
		assertEquals(Arrays.asList("31.2,121.4", "31.241,121.455"), markers(map));
		// navigation: no map app, so the app's dialog offers the download or the web
		Phone.tap(map, R.id.head_textBtn);
		// The latest dialog is the prompt the app shows because no map app is installed.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("未安装地图客户端或版本过低，是否下载最新版？", shadowOf(dialog).getMessage().toString());
		Object navi = field(map, "naviPara");
		// The navigation parameters run from the fix to the office, the same two points as the
		// markers.
		assertEquals("31.2,121.4|31.241,121.455", at(field(navi, "startPoint")) + "|" + at(field(navi, "endPoint")));
		// The neutral button closes the dialog; the test checks only that it goes away.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Phone.waitFor("the dialog closed", () -> !dialog.isShowing());
	}

	@Test
	public void mapWithoutAFixMarksTheOffice() {
		// No location properties are set here, so the map screen gets no fix.
		MyMapActivity map = mapOf(openItem("办税地址"), 1);
		Phone.toast("无法获取当前位置");
		// With no fix, only the office is marked.
		assertEquals(Arrays.asList("31.241,121.455"), markers(map));
		// The map status target, read through three private fields, is the office's point, so the
		// map centers on it.
		assertEquals("31.241,121.455", at(field(field(field(map, "baiduMap"), "mapStatus"), "target")));
	}
}
