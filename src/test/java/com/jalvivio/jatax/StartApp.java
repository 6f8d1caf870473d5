package com.jalvivio.jatax;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import taxservice.TaxService;

/**
 * The start: runs the app as a user would open it, against the tax service stand-in, and prints the main screen.
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private TaxService server;

	@Before
	public void startServer() {
		server = TaxService.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** What the last launch saw: the update's text (null if none offered) and the notice screen it popped up (null if none). */
	static String offered;
	static Intent popup;

	/** From the launcher to the main screen; an offered update is put off, as "later" on its dialog. */
	static MainActivity launch() {
		return launch(false);
	}

	/** From the launcher to the main screen, an offered update taken or put off, its notice task done. */
	static MainActivity launch(boolean takeUpdate) {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Phone.open(launcher);
		Phone.waitFor("the update check", () -> updateDialog() != null
				|| org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null);
		Dialog update = updateDialog();
		offered = update == null ? null : Phone.text(update.findViewById(R.id.dialog_desc), R.id.dialog_desc);
		if (update != null) {
			int answer = takeUpdate ? R.id.dialog_btn_ok : R.id.dialog_btn_cancle;
			System.out.println("Update offered: " + offered + " -> " + Phone.text(update.findViewById(answer), answer));
			Phone.tapInDialog(answer);
		}
		MainActivity main = Phone.follow(splash);
		Phone.settle();
		popup = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
		if (popup != null) {
			System.out.println("Notices popped up: " + popup.getParcelableArrayListExtra("noticeList").size());
		}
		return main;
	}

	/** The update dialog, while it shows. */
	private static Dialog updateDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_title) != null ? dialog : null;
	}

	/** The grid's cells page by page, as the main screen shows them, under the title of each page. */
	static Map<String, List<View>> pages(MainActivity main) {
		ViewGroup pager = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.viewpager_ll)).getChildAt(0)).getChildAt(0);
		Map<String, List<View>> pages = new LinkedHashMap<String, List<View>>();
		Set<GridView> seen = new LinkedHashSet<GridView>();
		for (int tab : new int[] {R.id.rb_ssxx, R.id.rb_bsfw, R.id.rb_sfxc, R.id.rb_xtsz}) {
			Phone.tap(main, tab);
			for (int i = 0; i < pager.getChildCount(); i++) {
				seen.add((GridView) pager.getChildAt(i));
			}
			// the pager adds each page as it first comes near, so the pages stand in order of first sight
			GridView grid = new ArrayList<GridView>(seen).get(pages.size());
			List<View> cells = new ArrayList<View>();
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				cells.add(grid.getAdapter().getView(i, null, grid));
			}
			pages.put(Phone.text(main, R.id.head_title), cells);
		}
		return pages;
	}

	/** The main grid's cell of this title, on whichever page it stands. */
	static View cell(MainActivity main, String title) {
		for (List<View> cells : pages(main).values()) {
			for (View cell : cells) {
				if (Phone.text(cell, R.id.icon).equals(title)) {
					return cell;
				}
			}
		}
		throw new AssertionError(title);
	}

	/** The screen that the main grid's item of this title opens. */
	static <T extends Activity> T openItem(MainActivity main, String title) {
		cell(main, title).performClick();
		return Phone.follow(main);
	}

	/** Logs in through the login screen, as the login job does, and waits for its success. */
	static void logIn(String user, String password) {
		LoginActivity login = Phone.open(LoginActivity.class);
		ShadowToast.reset();
		Phone.type(login, R.id.login_et_account, user);
		Phone.type(login, R.id.login_et_passwd, password);
		Phone.tap(login, R.id.login_btn_enter);
		Phone.toast("登录成功");
		Phone.settle();
	}

	@Test
	public void start() {
		MainActivity main = launch();
		System.out.println("Main screen: " + Phone.text(main, R.id.head_title));
		for (Map.Entry<String, List<View>> page : pages(main).entrySet()) {
			List<String> titles = new ArrayList<String>();
			for (View cell : page.getValue()) {
				titles.add(Phone.text(cell, R.id.icon));
			}
			System.out.println("  " + page.getKey() + ": " + String.join(" | ", titles));
		}
	}
}
