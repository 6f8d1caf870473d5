/*
 * Drives the app's information screens under Robolectric against a TaxService started before each
 * test and stopped after it, so every test starts from the service's own data. Helpers open a
 * screen from the main grid, wait for a list's rows to arrive, tap a row and follow the activity
 * it starts. Calendar checks read CalendarView's private day cells by reflection and compare their
 * tags with the report-period reply fetched straight from the service. Tests that stop the server
 * to force failed requests start a new one and store it in the shared field, so stopServer stops
 * the running instance.
 */
package com.jalvivio.jatax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.util.AppConfig;
import com.jalvivio.jatax.util.StartupUtil;
import com.jalvivio.jatax.view.CalendarDay;
import com.jalvivio.jatax.view.CalendarView;

import taxservice.TaxService;

/** Information jobs: announcements, article reader, search, tax knowledge, tax policy, house policy, calendar. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

	private TaxService server;

	@Before
	public void startServer() {
		server = TaxService.start();
		// AppState is a process-wide instance, so login info left by an earlier test is cleared
		// here.
		AppState.getInstance().setLoginInfo(null);
		// what the splash prepares before any screen: the app's context and its folders
		AppConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
		StartupUtil.prepare(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The screen behind the main grid's item of this title. */
	private static <T extends Activity> T menu(String title) {
		return StartApp.openItem(StartApp.launch(), title);
	}

	/** Texts of the rows (text view id) of a list or grid, waited for until there are at least {@code least}. */
	private static List<String> rows(AdapterView<?> list, int id, int least) {
		// Rows arrive after the service replies, so this polls until an adapter is set and it
		// holds enough data rows.
		Phone.waitFor(least + " rows", () -> list.getAdapter() != null && count(list) >= least);
		return Phone.rows(list, id);
	}

	private static List<String> rows(AdapterView<?> list, int least) {
		return rows(list, R.id.item_title, least);
	}

	private static int count(AdapterView<?> list) {
		// A ListView with footer views hands back a wrapping adapter whose count includes them;
		// e.g. three notices plus a "see more" footer count 4, minus 1 footer gives 3.
		return list.getAdapter().getCount() - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0);
	}

	/** Taps a row and opens the screen it starts. */
	private static <T extends Activity> T tapRow(Activity screen, AdapterView<?> list, int position) {
		Phone.tapRow(list, position);
		// The tap starts a new activity from this screen, and follow returns that started screen.
		return Phone.follow(screen);
	}

	/** The reader's title once its article has come. */
	private static String readerTitle(Activity reader) {
		// The title stays empty until the article's reply is shown, so an empty title means "not
		// yet".
		Phone.waitFor("the article", () -> !Phone.text(reader, R.id.content_title).isEmpty());
		return Phone.text(reader, R.id.content_title);
	}

	private static Intent reader(String aid, String id) {
		return new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("aid", aid).putExtra("id", id);
	}

	/** The ViewPager page (a ListView tagged with its index) shown for the tab. */
	private static ListView page(Activity screen, int tab) {
		ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.ssgg_rg);
		ViewGroup pager = (ViewGroup) screen.findViewById(R.id.ssgg_viewpager);
		// Clicking the tab and idling the main looper lets the pager switch and create the page
		// before it is searched.
		tabs.getChildAt(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pages are found by their tag, not by child position, because the pager's child order
		// need not match the tab index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (Integer.valueOf(tab).equals(pager.getChildAt(i).getTag())) {
				return (ListView) pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + tab);
	}

	@Test
	public void announcementsListEachTypeAndOpenArticlesAndTheFullList() {
		SWGGActivity swgg = menu("税务公告");
		assertEquals("税务公告", Phone.text(swgg, R.id.head_title));
		// Tab 2 holds a single item, so waiting for one row is enough.
		assertEquals(Arrays.asList("税收宣传月活动安排"), rows(page(swgg, 2), 1));
		ListView taxNotices = page(swgg, 1);
		assertEquals(Arrays.asList("关于个人所得税年度汇算的公告", "关于小规模纳税人增值税征收率的公告", "关于发票领用简化办理的公告"),
				rows(taxNotices, 3));
		ContentActivity reader = tapRow(swgg, taxNotices, 0);
		assertEquals("关于个人所得税年度汇算的公告", readerTitle(reader));
		// "see more" under the list opens the whole list of that type
		taxNotices.getChildAt(taxNotices.getChildCount() - 1).performClick();
		ArticleListActivity all = Phone.follow(swgg);
		assertEquals("税收公告", Phone.text(all, R.id.head_title));
		assertEquals(3, rows((ListView) all.findViewById(R.id.listview), 3).size());
		// With only three notices, the whole list fits in the first page and the screen reports
		// that everything is loaded.
		Phone.toast("已全部加载");
		assertEquals("关于发票领用简化办理的公告", readerTitle(tapRow(all, (ListView) all.findViewById(R.id.listview), 2)));
	}

	@Test
	public void readerShowsArticleAndDownloadsAndOpensItsDocuments() throws Exception {
		ContentActivity reader = Phone.open(reader("swgg", "3003"));
		assertEquals("关于个人所得税年度汇算的公告", readerTitle(reader));
		WebView body = (WebView) reader.findViewById(R.id.content_webview);
		// The article body is loaded as an HTML string, so its text can be checked directly.
		String html = shadowOf(body).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("年度汇算"));
		ListView attachments = (ListView) reader.findViewById(R.id.content_lv_att);
		// The row is built through the adapter rather than taken from the list's children, which
		// need not be laid out yet.
		View row = attachments.getAdapter().getView(0, null, attachments);
		assertEquals("个税年度汇算清缴表.xlsx", ((TextView) row).getText().toString());
		row.performClick();
		// The first tap asks to confirm the download; confirming saves the file and then opens it.
		Phone.tapInDialog(R.id.dialog_btn_ok);
		assertOpened(Phone.nextStarted(reader), "个税年度汇算清缴表.xlsx", 12288);
		// the document link of the body downloads the same way; another link goes to the browser
		Matcher links = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		links.find();
		body.getWebViewClient().shouldOverrideUrlLoading(body, links.group(1));
		Phone.tapInDialog(R.id.dialog_btn_ok);
		assertOpened(Phone.nextStarted(reader), "gsnd-hsqj-zn.pdf", 16384);
		links.find();
		body.getWebViewClient().shouldOverrideUrlLoading(body, links.group(1));
		Intent browser = Phone.nextStarted(reader);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://203.0.113.10/", browser.getDataString());
		// a downloaded attachment opens at once
		row.performClick();
		assertOpened(Phone.nextStarted(reader), "个税年度汇算清缴表.xlsx", 12288);
	}

	private static int textZoom(Activity reader) {
		return ((WebView) reader.findViewById(R.id.content_webview)).getSettings().getTextZoom();
	}

	@Test
	public void readerTextSizeIsChosenThereAndKeptForTheNextReaderAndStart() {
		SWGGActivity swgg = menu("税务公告");
		ListView notices = page(swgg, 1);
		rows(notices, 3);
		Phone.tapRow(notices, 0);
		// The reader is built through a controller so it can be paused and stopped before the next
		// reader opens, as leaving the screen would do.
		ActivityController<ContentActivity> opened = Robolectric.buildActivity(ContentActivity.class, Phone.nextStarted(swgg)).setup();
		ContentActivity reader = opened.get();
		View sizes = reader.findViewById(R.id.radiogroup_size);
		Phone.tap(reader, R.id.imageButton_textsize);
		assertEquals(View.VISIBLE, sizes.getVisibility());
		// 100 is the zoom before any choice; the third size button sets 150.
		assertEquals(100, textZoom(reader));
		Phone.tap(reader, R.id.content_rb_font_three);
		assertEquals(150, textZoom(reader));
		Phone.tap(reader, R.id.imageButton_textsize);
		assertEquals(View.GONE, sizes.getVisibility());
		opened.pause().stop();
		// the next reader shows 大 checked and the text at its size; so does a reader after a new start
		SearchContentActivity next = Phone.open(new Intent(RuntimeEnvironment.getApplication(), SearchContentActivity.class)
				.putExtra("id", "3003").putExtra("type", "swgg"));
		assertTrue(((RadioButton) next.findViewById(R.id.content_rb_font_three)).isChecked());
		assertEquals(150, textZoom(next));
		// The in-memory size is changed and the app relaunched; the reader opened afterwards must
		// still show 150.
		AppState.getInstance().setFontSize(2);
		StartApp.launch();
		assertEquals(150, textZoom(Phone.open(reader("swgg", "3003"))));
	}

	private static void assertOpened(Intent view, String name, long size) {
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The view intent's URI path must be the named file in the download folder, and its byte
		// length must match the expected size.
		File file = new File(view.getData().getPath());
		assertEquals(new File(com.jalvivio.jatax.common.AppConfig.downloadDir, name), file);
		assertEquals(size, file.length());
	}

	@Test
	public void searchFindsArticlesByTitleWordsAndOpensThem() {
		SSZCActivity policy = menu("税收政策");
		Phone.tap(policy, R.id.head_search);
		SearchActivity search = Phone.follow(policy);
		// The button reads "cancel" while the box is empty and switches to "search" once text is
		// typed.
		assertEquals("取消", Phone.text(search, R.id.find_content_bt));
		Phone.type(search, R.id.find_content, "年度汇算");
		assertEquals("搜索", Phone.text(search, R.id.find_content_bt));
		Phone.tap(search, R.id.find_content_bt);
		ListView results = (ListView) search.findViewById(R.id.listview);
		assertEquals(Arrays.asList("关于个人所得税年度汇算的公告", "企业所得税年度汇算清缴的规定"), rows(results, 2));
		Phone.toast("已全部加载");
		SearchContentActivity article = tapRow(search, results, 1);
		assertEquals("企业所得税年度汇算清缴的规定", readerTitle(article));
	}

	/** A finger drags the list up, as a user scrolls it. */
	private static void scroll(ListView list) {
		// The finger goes down at 80% of the list height and moves up 150 px twice, 50 ms apart;
		// for a 500 px list y runs 400, 250, 100, and UP repeats the last point.
		long t = SystemClock.uptimeMillis();
		float y = list.getHeight() * 0.8f;
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_MOVE, 2}, {MotionEvent.ACTION_UP, 2}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1] * 50, e[0], 50, y - e[1] * 150, 0));
		}
	}

	@Test
	public void searchScrolledWhileANewSearchOrRefreshIsAwaitedShowsWhatItHolds() {
		SearchActivity search = Phone.open(SearchActivity.class);
		Phone.type(search, R.id.find_content, "增值税");
		Phone.tap(search, R.id.find_content_bt);
		ListView list = (ListView) search.findViewById(R.id.listview);
		// The first page of 20 rows must be in before the second search is sent.
		rows(list, 20);
		// a second search, the list scrolled before its reply
		search.findViewById(R.id.find_content_bt).performClick();
		scroll(list);
		assertEquals(20, rows(list, 20).size());
		// a pull down that fails, then a scroll; so too on an article list
		ArticleListActivity articles = Phone.open(new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class)
				.putExtra("aid", "sszc").putExtra("type", "1").putExtra("title", "增值税"));
		rows((ListView) articles.findViewById(R.id.listview), 20);
		// With the service down, each pull to refresh fails, and the scroll afterwards must leave
		// the list with no data rows.
		server.stop();
		for (Activity screen : new Activity[] {search, articles}) {
			Phone.pull(screen, 1);
			Phone.toast("获取失败");
			scroll((ListView) screen.findViewById(R.id.listview));
			assertEquals(0, count((ListView) screen.findViewById(R.id.listview)));
		}
		// A live service is needed again so that stopServer has an instance to stop.
		server = TaxService.start();
	}

	@Test
	public void taxKnowledgeGoesFromCategoryToSummaryAndArticles() {
		SZZSActivity knowledge = menu("税收知识");
		assertEquals("税收知识", Phone.text(knowledge, R.id.head_title));
		Phone.tap(knowledge, R.id.head_search);
		// The search button is checked only by the intent it starts; the search screen itself is
		// not opened.
		assertEquals(SearchActivity.class.getName(), Phone.nextStarted(knowledge).getComponent().getClassName());
		GridView categories = (GridView) knowledge.findViewById(R.id.szzs_gr);
		assertEquals(Arrays.asList("个人所得税", "增值税", "发票"), rows(categories, R.id.sszc_type_tv, 3));
		SZZSSubTypeActivity income = tapRow(knowledge, categories, 0);
		GridView subs = (GridView) income.findViewById(R.id.szzs_type_gr);
		// the category's summary is the intro, not a button
		assertEquals(Arrays.asList("工资薪金", "劳务报酬"), rows(subs, R.id.szzs_type_item_btn, 2));
		// The category's intro text is loaded into the web view on the subcategory screen itself.
		assertTrue(shadowOf((WebView) income.findViewById(R.id.content_webview)).getLastLoadDataWithBaseURL().data.contains("个人所得税是"));
		Phone.tap(income, R.id.szzs_type_summary);
		ContentActivity summary = Phone.follow(income);
		assertEquals("个人所得税", readerTitle(summary));
		assertTrue(shadowOf((WebView) summary.findViewById(R.id.content_webview)).getLastLoadDataWithBaseURL().data.contains("居民个人和非居民个人"));
		ArticleListActivity wages = tapRow(income, subs, 0);
		assertEquals("工资薪金", Phone.text(wages, R.id.head_title));
		ListView list = (ListView) wages.findViewById(R.id.listview);
		assertEquals(Arrays.asList("工资薪金所得如何计算个人所得税", "专项附加扣除有哪些"), rows(list, 2));
		assertEquals("专项附加扣除有哪些", readerTitle(tapRow(wages, list, 1)));
	}

	@Test
	public void taxPolicyListsACategorysArticles() {
		SSZCActivity policy = menu("税收政策");
		assertEquals("税收政策", Phone.text(policy, R.id.head_title));
		GridView categories = (GridView) policy.findViewById(R.id.sszc_gr);
		assertEquals(Arrays.asList("增值税", "个人所得税", "企业所得税"), rows(categories, R.id.sszc_type_tv, 3));
		ArticleListActivity income = tapRow(policy, categories, 1);
		ListView list = (ListView) income.findViewById(R.id.listview);
		assertEquals(Arrays.asList("个人所得税法（2018年修正）"), rows(list, 1));
		assertEquals("个人所得税法（2018年修正）", readerTitle(tapRow(income, list, 0)));
	}

	@Test
	public void housePolicyListsEachTypeAndOpensArticles() {
		FczcActivity house = menu("房产政策");
		assertEquals("房产政策", Phone.text(house, R.id.head_title));
		assertEquals(Arrays.asList("房产交易税收政策解读"), rows(page(house, 2), 1));
		ListView homes = page(house, 0);
		assertEquals(Arrays.asList("个人住房转让增值税政策", "个人住房转让个人所得税政策"), rows(homes, 2));
		ContentActivity reader = tapRow(house, homes, 1);
		assertEquals("个人住房转让个人所得税政策", readerTitle(reader));
		assertEquals(1, ((ListView) reader.findViewById(R.id.content_lv_att)).getAdapter().getCount());
	}

	/** Days of the shown month that carry tags, with their tags; no other cell may carry one. */
	private static Map<Integer, List<Integer>> marks(CalendarView calendar) throws Exception {
		// cells and markers are private, so they are read through reflection.
		Field cells = CalendarView.class.getDeclaredField("cells"), markers = CalendarDay.class.getDeclaredField("markers");
		cells.setAccessible(true);
		markers.setAccessible(true);
		Map<Integer, List<Integer>> marks = new TreeMap<Integer, List<Integer>>();
		for (CalendarDay[] week : (CalendarDay[][]) cells.get(calendar)) {
			for (CalendarDay day : week) {
				@SuppressWarnings("unchecked")
				List<Integer> tags = (List<Integer>) markers.get(day);
				if (tags != null) {
					// Tag 0 marks a day of the shown month; grey days of the previous and next
					// month carry -1 and 1, as step relies on.
					assertEquals("a tag on a day of another month", 0, day.getTag());
					marks.put(day.getDay(), tags);
				}
			}
		}
		return marks;
	}

	/** What the service says for the month: day -> tags, in the reply's order. */
	private static Map<Integer, List<Integer>> period(int year, int month) throws Exception {
		JSONObject reply;
		// The reply has result.months[], each with a month and entries[], and each entry gives a
		// comma-separated list of days and a tag.
		try (InputStream in = new URL("http://203.0.113.10:8081/JATaxService/getReportPeriod.do?year=" + year).openStream()) {
			reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		Map<Integer, List<Integer>> marks = new TreeMap<Integer, List<Integer>>();
		JSONArray months = reply.getJSONObject("result").getJSONArray("months");
		for (int m = 0; m < months.length(); m++) {
			if (months.getJSONObject(m).getInt("month") != month) {
				continue;
			}
			JSONArray entries = months.getJSONObject(m).getJSONArray("entries");
			for (int e = 0; e < entries.length(); e++) {
				// For example, entries {days "15,16", tag 1} then {days "15", tag 3} give
				// {15:[1,3], 16:[1]}, with each day's tags kept in reply order.
				for (String day : entries.getJSONObject(e).getString("days").split(",")) {
					marks.computeIfAbsent(Integer.valueOf(day), k -> new ArrayList<Integer>()).add(entries.getJSONObject(e).getInt("tag"));
				}
			}
		}
		return marks;
	}

	/** Waits until the shown month carries the tags the service gives for it. */
	private static void assertMarked(CalendarView calendar) throws Exception {
		// getMonth is zero-based, while the service numbers months from 1.
		Map<Integer, List<Integer>> expected = period(calendar.getYear(), calendar.getMonth() + 1);
		// More than ten marked days guards against two empty maps matching.
		assertTrue(expected.toString(), expected.size() > 10);
		Phone.waitFor("the days of " + calendar.getYear() + "-" + (calendar.getMonth() + 1) + " marked " + expected, () -> {
			try {
				return marks(calendar).equals(expected);
			} catch (Exception e) {
				// The lambda cannot throw the checked reflection exceptions, so they are rethrown
				// wrapped.
				throw new AssertionError(e);
			}
		});
	}

	/** Taps the first grey day of the previous (-1) or next (1) month. */
	private static void step(CalendarView calendar, int side) throws Exception {
		Field cells = CalendarView.class.getDeclaredField("cells");
		cells.setAccessible(true);
		for (CalendarDay[] week : (CalendarDay[][]) cells.get(calendar)) {
			for (CalendarDay day : week) {
				// The first cell whose tag equals side is tapped; if there is none, nothing
				// happens.
				if (day.getTag() == side) {
					long t = SystemClock.uptimeMillis();
					int x = day.getBounds().centerX(), y = day.getBounds().centerY();
					calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
					calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
					// The tap's effects are posted to the main looper, and idling runs them before
					// the caller checks the month.
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
			}
		}
	}

	@Test
	public void calendarMarksTheReportingDaysOfEachMonthWithTheirTags() throws Exception {
		CalendarActivity screen = menu("办税日历");
		assertEquals("办税日历", Phone.text(screen, R.id.head_title));
		CalendarView calendar = (CalendarView) screen.findViewById(R.id.calendar);
		android.widget.Gallery strip = (android.widget.Gallery) screen.findViewById(R.id.calendar_gf);
		assertMarked(calendar);
		ListView legend = (ListView) screen.findViewById(R.id.calendar_remark_lv);
		assertEquals(View.VISIBLE, legend.getVisibility());
		assertEquals("申报截止日（每月15日，遇周六、周日顺延）", rows(legend, R.id.calendar_tag_desc, 5).get(0));
		// a grey day of the next month steps the strip and the calendar on, into the next year at last
		int year = calendar.getYear();
		// Stepping forward stops once the year rolls over, leaving January of the next year shown;
		// (month + 1) % 12 maps December (11) to 0.
		while (calendar.getYear() == year) {
			int month = calendar.getMonth();
			step(calendar, 1);
			assertEquals((month + 1) % 12, calendar.getMonth());
			assertEquals(calendar.getYear() + "年" + (calendar.getMonth() + 1) + "月",
					Phone.text(strip.getAdapter().getView(strip.getSelectedItemPosition(), null, strip), R.id.calendar_gallery_item_tv));
			assertMarked(calendar);
		}
		// and back into the year before
		step(calendar, -1);
		assertEquals(year, calendar.getYear());
		assertMarked(calendar);
	}

	/** A quick swipe of the finger across the strip, to the left (1) or to the right (-1), taking 100 ms. */
	private static void swipe(android.widget.Gallery strip, int way) {
		// x starts at middle + way·half and moves by half/4 per event: for a 1000 px strip swiping
		// left, it runs 975, 850, …, 25, and UP repeats the last point, since min(i, 8) caps the
		// offset.
		float y = strip.getHeight() / 2f, middle = strip.getWidth() / 2f, half = strip.getWidth() * 0.475f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 9; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			strip.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, middle + way * half * (1 - Math.min(i, 8) / 4f), y, 0));
		}
		// Moving the clock on 100 ms makes the next swipe start after this one has ended.
		ShadowSystemClock.advanceBy(Duration.ofMillis(100));
	}

	@Test
	public void calendarStripKeepsItsMonthsAroundTheShownOneAfterQuickSwipes() {
		CalendarActivity screen = menu("办税日历");
		CalendarView calendar = (CalendarView) screen.findViewById(R.id.calendar);
		android.widget.Gallery strip = (android.widget.Gallery) screen.findViewById(R.id.calendar_gf);
		for (int way : new int[] {1, -1}) {
			// Months are counted as year·12 + month, so a move across a year boundary compares as
			// a plain difference; e.g. index 11 plus 4 lands on month 3 of the next year.
			int month = calendar.getYear() * 12 + calendar.getMonth(), at = strip.getSelectedItemPosition();
			// two swipes in a row, within a quarter second, move the strip four months or more at once
			swipe(strip, way);
			swipe(strip, way);
			// A further second lets the fling finish, and idling runs its posted steps.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			shadowOf(Looper.getMainLooper()).idle();
			int moved = strip.getSelectedItemPosition() - at;
			// Multiplying by way makes the check cover both directions; a rightward swipe must
			// give moved ≤ -4.
			assertTrue(moved + " positions", moved * way >= 4);
			assertEquals(month + moved, calendar.getYear() * 12 + calendar.getMonth());
			for (int k = -3; k <= 3; k++) {
				Calendar expected = Calendar.getInstance();
				// Calendar rolls an out-of-range month into the next or previous year, e.g. month
				// 11 + 2 becomes February of the next year, which matches the strip's labels
				// across year ends.
				expected.set(calendar.getYear(), calendar.getMonth() + k, 1);
				assertEquals(expected.get(Calendar.YEAR) + "年" + (expected.get(Calendar.MONTH) + 1) + "月", Phone.text(
						strip.getAdapter().getView(strip.getSelectedItemPosition() + k, null, strip), R.id.calendar_gallery_item_tv));
			}
		}
	}

	/** First page, a failed pull for more, the rest, (nothing more,) and back to the first page by pulling down. */
	private void pageThrough(Activity screen, int first, int all, boolean stopsAtEnd) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		assertEquals(first, rows(list, first).size());
		// The load-more pull fails while the service is down; after a restart the same pull loads
		// the rest.
		server.stop();
		Phone.pull(screen, -1);
		Phone.toast("获取失败");
		server = TaxService.start();
		Phone.pull(screen, -1);
		assertEquals(all, rows(list, all).size());
		Phone.toast("已全部加载");
		if (stopsAtEnd) {
			// If the latest dialog is unchanged after the pull, no new request was made once
			// everything was loaded.
			Dialog last = ShadowDialog.getLatestDialog();
			Phone.pull(screen, -1);
			assertSame("no request after the end", last, ShadowDialog.getLatestDialog());
		}
		Phone.pull(screen, 1);
		// Pulling down reloads from the start, leaving only the first page.
		assertEquals(first, count(list));
	}

	@Test
	public void pagedListsLoadPageByPageToTheEnd() {
		// The article list has 22 items in pages of 20 and makes no request past the end; the
		// search has 25 items and skips that check.
		pageThrough(Phone.open(new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class)
				.putExtra("aid", "sszc").putExtra("type", "1").putExtra("title", "增值税")), 20, 22, true);
		SearchActivity search = Phone.open(SearchActivity.class);
		Phone.type(search, R.id.find_content, "增值税");
		Phone.tap(search, R.id.find_content_bt);
		pageThrough(search, 20, 25, false);
	}

	@Test
	public void readersRefuseAnUnknownArticle() {
		// an announcement's id asked for as a policy article
		ContentActivity reader = Phone.open(reader("sszc", "3003"));
		Phone.toast("获取失败：文章不存在或已删除");
		assertEquals("", Phone.text(reader, R.id.content_title));
		// Recorded toasts are cleared so the second check cannot pass on the first reader's toast.
		ShadowToast.reset();
		SearchContentActivity found = Phone.open(new Intent(RuntimeEnvironment.getApplication(), SearchContentActivity.class)
				.putExtra("id", "3999").putExtra("type", "swgg"));
		Phone.toast("获取失败：文章不存在或已删除");
		assertEquals("", Phone.text(found, R.id.content_title));
	}
}
