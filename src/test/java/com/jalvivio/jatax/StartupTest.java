package com.jalvivio.jatax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.jalvivio.jatax.common.AppState;

import taxservice.TaxService;

/** Start-up: the splash reaches the main screen, whose four pages route each item to its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	private TaxService server;

	@Before
	public void startServer() {
		server = TaxService.start();
		AppState.getInstance().setLoginInfo(null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void splashReachesMainScreenWhoseItemsOpenTheirScreens() {
		MainActivity main = StartApp.launch();
		Map<String, List<View>> pages = StartApp.pages(main);
		assertEquals(Arrays.asList("涉税信息", "办税服务", "税法宣传", "系统设置"), new ArrayList<String>(pages.keySet()));
		List<Class<?>> expected = Arrays.<Class<?>>asList(SWGGActivity.class, CalendarActivity.class, LlcxActivity.class,
				InvoiceInfoActivity.class, TaxMatterQueryActivity.class, BsdzActivity.class, QyjbxxInfoActivity.class,
				SzhdcxActivity.class, FphdcxActivity.class, QSCXSearchActivity.class, SystemNoticeActivity.class,
				ZXYYActivity.class, JHYYActivity.class, GrfcjyMainActivity.class, CalculatorActivity.class,
				SZZSActivity.class, SSZCActivity.class, FczcActivity.class,
				LoginActivity.class, CheckUpdateActivity.class, FeedBackActivity.class, AboutActivity.class);
		List<String> opened = new ArrayList<String>();
		int[] sizes = new int[4];
		int page = 0;
		for (List<View> cells : pages.values()) {
			sizes[page++] = cells.size();
			for (View cell : cells) {
				cell.performClick();
				Intent next = shadowOf(main).getNextStartedActivity();
				opened.add(next == null ? null : next.getComponent().getClassName());
			}
		}
		assertEquals("[11, 4, 3, 5]", Arrays.toString(sizes));
		for (int i = 0; i < expected.size(); i++) {
			assertEquals(expected.get(i).getName(), opened.get(i));
		}
		// without a login, the change-password item opens nothing and says why
		assertEquals(null, opened.get(22));
		Phone.toast("请先登录");
	}

	@Test
	public void splashLeftWhileItWaitsOutItsTwoSecondsOpensNothing() throws InterruptedException {
		StartApp.launch();
		// opened a second time, the splash has the update answer well inside its two seconds
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Phone.waitFor("the update offered", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Phone.tapInDialog(R.id.dialog_btn_cancle);
		// the splash takes up the go-ahead at its next look, then waits for the rest of its two seconds
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash.get()).peekNextStartedActivity());
		// the user leaves it with the back key
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash.get()).peekNextStartedActivity());
	}
}
