/*
 * Process-wide singleton holding the list of open activities so finishAll can close every
 * registered one at once. Activities add and remove themselves, and each one stays referenced here
 * until then. Every method locks the instance.
 */
package com.jalvivio.jatax.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开中的Activity，退出应用时一并关闭
 */
public class ActivityStack {
	private static ActivityStack instance = null;
	private List<Activity> activities = new ArrayList<Activity>();

	private ActivityStack() {
	}

	public static synchronized ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public synchronized void add(Activity activity) {
		activities.add(activity);
	}

	public synchronized void remove(Activity activity) {
		activities.remove(activity);
	}

	public synchronized void finishAll() {
		// Iterates over a copy so a remove call reaching this list during the loop cannot disturb
		// the iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
