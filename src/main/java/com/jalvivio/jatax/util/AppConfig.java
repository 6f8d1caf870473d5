package com.jalvivio.jatax.util;

import android.content.Context;

public class AppConfig {
	private static AppConfig instance = null;
	private   Context context;
	private   int level;
    private   int mode;
    private   int limit;
	private AppConfig() {
		
	}
	
	/**
	 * Creates one shared instance on first call. Synchronized so two first callers cannot each
	 * create one. Fields stay zero or null until set.
	 */
	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	
}
