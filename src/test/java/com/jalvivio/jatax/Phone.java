package com.jalvivio.jatax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests do with the phone: wait for the app's threads, follow its intents, tap and read views. */
final class Phone {

	private Phone() {
	}

	/** Runs the main looper until the condition holds; the app's tasks run on their own threads. */
	static void waitFor(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the app's loading dialog, shown while a task runs, is gone. */
	static void settle() {
		waitFor("the task behind the loading dialog", () -> !(ShadowDialog.getLatestDialog() instanceof com.jalvivio.jatax.view.LoadingDialog)
				|| !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The next activity that the given one starts, waited for. */
	static Intent nextStarted(Activity from) {
		waitFor("an activity started by " + from.getClass().getSimpleName(),
				() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Opens the screen of the intent, as the phone would. */
	static <T extends Activity> T open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** The activity started next by {@code from}, opened. */
	static <T extends Activity> T follow(Activity from) {
		return open(nextStarted(from));
	}

	/** The result of a screen opened for a result, now closed, handed back to the screen that started it. */
	static void answer(Activity caller, Intent started, Activity finished) {
		waitFor("the screen to close", finished::isFinishing);
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		settle();
	}

	static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits for a toast that says {@code expected} somewhere in it. */
	static void toast(String expected) {
		waitFor("a toast with " + expected, () -> {
			CharSequence t = ShadowToast.getTextOfLatestToast();
			return t != null && t.toString().contains(expected);
		});
	}

	/** The dialog shown last, waited for, and tapped on the given button. */
	static Dialog tapInDialog(int id) {
		waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** Texts of every TextView with this id under root, in layout order. */
	static List<String> texts(View root, int id) {
		List<String> found = new ArrayList<String>();
		if (root.getId() == id && root instanceof TextView) {
			found.add(((TextView) root).getText().toString());
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				found.addAll(texts(group.getChildAt(i), id));
			}
		}
		return found;
	}

	/** Each row of the list (footers left out): the texts of the ids joined by "|", "(off)" after a disabled last view. */
	static List<String> rows(AdapterView<?> list, int... ids) {
		List<String> rows = new ArrayList<String>();
		int footers = list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - footers; i++) {
			View row = list.getAdapter().getView(i, null, list);
			List<String> texts = new ArrayList<String>();
			for (int id : ids) {
				texts.add(text(row, id));
			}
			rows.add(String.join("|", texts) + (row.findViewById(ids[ids.length - 1]).isEnabled() ? "" : "(off)"));
		}
		return rows;
	}

	/** Taps the row at this position, as the finger would. */
	static void tapRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the button of the row at this position of the screen's list. */
	static void tapInRow(Activity screen, int list, int position, int button) {
		AdapterView<?> view = screen.findViewById(list);
		view.getAdapter().getView(position, null, view).findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A drag on the screen's pull_to_refresh frame: down (1) at its list's top refreshes, up (-1) at its end loads more. */
	static void pull(Activity screen, int way) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		list.setSelection(way > 0 ? 0 : list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View frame = screen.findViewById(R.id.pull_to_refresh);
		float y = frame.getHeight() / 2f, step = way * 100 * frame.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_MOVE, 2}, {MotionEvent.ACTION_UP, 2}}) {
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1] * 50, e[0], 50, y + e[1] * step / 2, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
		settle();
	}
}
