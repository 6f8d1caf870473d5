/*
 * Books, views and cancels counselling sessions and service-hall queue slots against a TaxService
 * server started for each test. @Before clears the login and resets the remembered queue date
 * index, both held on the AppState singleton. Row helpers render list rows through Phone.rows into
 * "|"-joined texts, and the assertions mark disabled buttons with "(off)". Expected dates are
 * computed from today, and queue dates skip weekends.
 */
package com.jalvivio.jatax;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.common.AppState;

import taxservice.TaxService;

/** Bookings: counselling sessions (咨询预约) and service-hall queue slots (计划预约), booked, viewed and cancelled. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	/**
	 * Date format the booking screens show.
	 */
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy年MM月dd日");
	/**
	 * Fixed when the test object is built. Expected dates such as today plus 3 come from it.
	 */
	private final LocalDate today = LocalDate.now();
	private TaxService server;

	@Before
	public void startServer() {
		server = TaxService.start();
		AppState.getInstance().setLoginInfo(null);
		// Back to the first date, so a date chosen in one test does not carry into the next.
		AppState.getInstance().setQueueDateIndex(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static List<String> sessions(Activity s) {
		return Phone.rows(s.findViewById(R.id.zxyy_listView), R.id.zxyy_item_tv_titel, R.id.zxyy_item_btn);
	}

	private static List<String> slots(Activity s) {
		return Phone.rows(s.findViewById(R.id.zxyy_detail_listview), R.id.zxyy_detail_item_tv_starttime, R.id.zxyy_detail_item_tv_num, R.id.zxyy_detail_item_btn);
	}

	private static List<String> queue(Activity s) {
		return Phone.rows(s.findViewById(R.id.jhyy_listview), R.id.jhyy_text_time, R.id.jhyy_number, R.id.jhyy_btuitem);
	}

	/** The first working day after today: the hall's first queue date. */
	private LocalDate firstQueueDay() {
		// Starts at tomorrow and skips weekend days. If today is Friday, Saturday and Sunday are
		// skipped and Monday is returned; if today is Thursday, Friday is returned.
		LocalDate d = today.plusDays(1);
		while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
			d = d.plusDays(1);
		}
		return d;
	}

	@Test
	public void bookCounsellingSession() {
		MainActivity main = StartApp.launch();
		StartApp.logIn("zhangsan01", "zs123456");
		ZXYYActivity list = StartApp.openItem(main, "咨询预约");
		Phone.settle();
		assertEquals("咨询预约", Phone.text(list, R.id.head_title));
		// The button in row 0 opens that session's time slots.
		Phone.tapInRow(list, R.id.zxyy_listView, 0, R.id.zxyy_item_btn);
		ZXYYListActivity detail = Phone.follow(list);
		Phone.settle();
		assertEquals("小规模纳税人增值税申报辅导", Phone.text(detail, R.id.zxyy_detail_tv_titel));
		// The second slot is full (1/1), so its button is disabled.
		assertEquals(Arrays.asList("09:00~09:30|0/2|预约", "09:30~10:00|1/1|预约(off)", "10:00~10:30|0/3|预约"), slots(detail));
		Phone.tapInRow(detail, R.id.zxyy_detail_listview, 0, R.id.zxyy_detail_item_btn);
		Phone.toast("预约成功！");
		Intent started = Phone.nextStarted(detail);
		ZXYYCodeActivity code = Phone.open(started);
		Phone.settle();
		assertEquals("第一税务所三楼会议室", Phone.text(code, R.id.yy_address));
		// The code screen shows the session date, today plus 3, with the slot time. A separate
		// field holds today plus 2.
		assertEquals(today.plusDays(3).format(DAY) + "\n09:00~09:30", Phone.text(code, R.id.jhyy_Date_time));
		assertEquals("1", Phone.text(code, R.id.jhyy_number));
		assertEquals(today.plusDays(2).format(DAY), Phone.text(code, R.id.jhyy_Date));
		assertEquals(View.VISIBLE, code.findViewById(R.id.linearLayout_cancle).getVisibility());
		// back on the slots: the held one opens the booking, the others are locked (one booking a session)
		Phone.tap(code, R.id.head_back);
		Phone.answer(detail, started, code);
		// The held slot now opens its booking and the free third slot is locked: one booking per
		// session.
		assertEquals(Arrays.asList("09:00~09:30|1/2|预约详情", "09:30~10:00|1/1|预约(off)", "10:00~10:30|0/3|预约(off)"), slots(detail));
	}

	@Test
	public void viewAndCancelCounsellingBooking() {
		StartApp.logIn("wangwu01", "ww123456");
		ZXYYActivity list = Phone.open(ZXYYActivity.class);
		Phone.settle();
		// This user already holds a booking in the first session.
		assertEquals("小规模纳税人增值税申报辅导|已预约", sessions(list).get(0));
		Phone.tapInRow(list, R.id.zxyy_listView, 0, R.id.zxyy_item_btn);
		Intent started = Phone.nextStarted(list);
		ZXYYCodeActivity code = Phone.open(started);
		Phone.settle();
		assertEquals("第一税务所三楼会议室", Phone.text(code, R.id.yy_address));
		assertEquals(today.plusDays(3).format(DAY) + "\n09:30~10:00", Phone.text(code, R.id.jhyy_Date_time));
		assertEquals("1", Phone.text(code, R.id.jhyy_number));
		Phone.tap(code, R.id.button_cancle);
		Phone.toast("取消预约成功");
		Phone.answer(list, started, code);
		assertEquals("小规模纳税人增值税申报辅导|申请预约", sessions(list).get(0));
		Phone.tapInRow(list, R.id.zxyy_listView, 0, R.id.zxyy_item_btn);
		ZXYYListActivity detail = Phone.follow(list);
		Phone.settle();
		// The cancelled place is free again: 1/1 becomes 0/1.
		assertEquals("09:30~10:00|0/1|预约", slots(detail).get(1));
	}

	@Test
	public void counsellingSlotsOpenedWithoutSession() {
		// Opened without a chosen session, the slot list fails and stays empty.
		ZXYYListActivity detail = Phone.open(ZXYYListActivity.class);
		Phone.toast("获取列表失败!");
		assertEquals(0, slots(detail).size());
	}

	@Test
	public void bookQueueSlot() {
		MainActivity main = StartApp.launch();
		StartApp.logIn("zhangsan01", "zs123456");
		JHYYActivity hall = StartApp.openItem(main, "计划预约");
		Phone.settle();
		assertEquals("计划预约", Phone.text(hall, R.id.head_title));
		AdapterView<?> strip = (AdapterView<?>) hall.findViewById(R.id.gallery_flow);
		// The strip offers five dates, beginning with the first working day after today.
		assertEquals(5, strip.getAdapter().getCount());
		assertEquals(firstQueueDay().toString(), strip.getAdapter().getItem(0));
		// the second date chosen on the strip: its slots are listed
		strip.setSelection(1);
		// The selection is handled asynchronously, so the test waits until AppState records index
		// 1.
		Phone.waitFor("the second date's slots", () -> AppState.getInstance().getQueueDateIndex() == 1);
		String second = (String) strip.getAdapter().getItem(1);
		assertEquals("13:30~14:30|0/5|预约", queue(hall).get(2));
		Phone.tapInRow(hall, R.id.jhyy_listview, 2, R.id.jhyy_btuitem);
		Phone.toast("预约成功");
		Intent started = Phone.nextStarted(hall);
		// The started intent carries the booked slot's id from the server's data.
		assertEquals(23, started.getIntExtra("yy_id", 0));
		JHYYCodeActivity code = Phone.open(started);
		Phone.settle();
		// The booking shows the date chosen on the strip, not the first one.
		assertEquals(LocalDate.parse(second).format(DAY) + "\n13:30~14:30", Phone.text(code, R.id.jhyy_Date_time));
		assertEquals("1", Phone.text(code, R.id.jhyy_number));
		assertEquals(View.VISIBLE, code.findViewById(R.id.linearLayout_cancle).getVisibility());
	}

	@Test
	public void queueDateOfEarlierVisitNoLongerOffered() {
		StartApp.logIn("zhangsan01", "zs123456");
		// the sixth date, chosen when the hall offered more days than the five it offers now
		AppState.getInstance().setQueueDateIndex(5);
		JHYYActivity hall = Phone.open(JHYYActivity.class);
		Phone.settle();
		assertEquals(0, ((AdapterView<?>) hall.findViewById(R.id.gallery_flow)).getSelectedItemPosition());
		assertEquals("09:00~10:00|1/5|预约", queue(hall).get(0));
	}

	@Test
	public void viewAndCancelQueueSlot() throws Exception {
		StartApp.logIn("zhangsan01", "zs123456");
		// Books slot 13 directly through the client before the hall opens, so it shows as held.
		new TaxApiClient(RuntimeEnvironment.getApplication()).getQueueNumber("13");
		JHYYActivity hall = Phone.open(JHYYActivity.class);
		Phone.settle();
		assertEquals("13:30~14:30|1/5|预约详情", queue(hall).get(2));
		Phone.tapInRow(hall, R.id.jhyy_listview, 2, R.id.jhyy_btuitem);
		JHYYCodeActivity code = Phone.follow(hall);
		Phone.settle();
		assertEquals(firstQueueDay().format(DAY) + "\n13:30~14:30", Phone.text(code, R.id.jhyy_Date_time));
		assertEquals("1", Phone.text(code, R.id.jhyy_number));
		Phone.tap(code, R.id.button_cancle);
		Phone.toast("取消预约成功");
		// Cancelling leads back to a new hall screen, where the place is free again.
		JHYYActivity again = Phone.follow(code);
		Phone.settle();
		assertEquals("13:30~14:30|0/5|预约", queue(again).get(2));
	}

	@Test
	public void buttonStatesFollowTimeAndCounts() {
		StartApp.logIn("zhangsan01", "zs123456");
		ZXYYActivity list = Phone.open(ZXYYActivity.class);
		Phone.settle();
		// cancelled, over, not yet open and open sessions, whatever their order in the rules' chain
		assertEquals(Arrays.asList("小规模纳税人增值税申报辅导|申请预约", "个人所得税年度汇算辅导|预约未开始(off)",
				"发票管理辅导|已结束(off)", "房产交易税收辅导|预约已取消(off)"), sessions(list));
		assertEquals("房产交易税收辅导|因场地调整，本场辅导取消",
				Phone.rows(list.findViewById(R.id.zxyy_listView), R.id.zxyy_item_tv_titel, R.id.zxyy_item_tv_content).get(3));
		JHYYActivity hall = Phone.open(JHYYActivity.class);
		Phone.settle();
		// The full slot (5/5) is disabled. The others stay bookable.
		assertEquals(Arrays.asList("09:00~10:00|1/5|预约", "10:00~11:00|5/5|预约(off)", "13:30~14:30|0/5|预约",
				"14:30~16:00|2/5|预约"), queue(hall));
	}

	@Test
	public void fullSlotIsRefused() {
		StartApp.logIn("zhangsan01", "zs123456");
		ZXYYActivity list = Phone.open(ZXYYActivity.class);
		Phone.settle();
		Phone.tapInRow(list, R.id.zxyy_listView, 0, R.id.zxyy_item_btn);
		ZXYYListActivity detail = Phone.follow(list);
		Phone.settle();
		// the disabled button (1/1) tapped stands for a list loaded before the last place went
		Phone.tapInRow(detail, R.id.zxyy_detail_listview, 1, R.id.zxyy_detail_item_btn);
		Phone.toast("预约失败：该时段预约已满");
		JHYYActivity hall = Phone.open(JHYYActivity.class);
		Phone.settle();
		Phone.tapInRow(hall, R.id.jhyy_listview, 1, R.id.jhyy_btuitem);
		Phone.toast("预约失败：该时段已约满");
		Phone.settle();
		// After the refusal, no screen is started.
		assertEquals(null, shadowOf(hall).getNextStartedActivity());
	}
}
