package com.gallevel.games.cartados;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the classes that have none (AppData, services, errors).
 */
public class MyApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
