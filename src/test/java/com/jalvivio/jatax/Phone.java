package com.jalvivio.jatax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
}
