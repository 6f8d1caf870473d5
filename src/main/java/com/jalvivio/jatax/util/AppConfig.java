/*
 * Holds one shared context and the screen width, height and density for the whole process. Values
 * read as null or 0 until their setters run.
 */
package com.jalvivio.jatax.util;

import android.content.Context;

public class AppConfig {
	private static AppConfig instance = null;
	private   Context context;
	private   int screenWidth;
    private   int screenHeight;
    private   int screenDensity;
	private AppConfig() {
		
	}
	
	/**
	 * Creates the instance lazily on first call. synchronized makes concurrent first calls get one
	 * instance.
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

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenDensity() {
		return screenDensity;
	}

	public void setScreenDensity(int screenDensity) {
		this.screenDensity = screenDensity;
	}
	
	
}
