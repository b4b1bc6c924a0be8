// Stand-in for the GCM client library's GCMRegistrar: registration for push messages on this
// machine, without Google's servers. register() makes an id, keeps it and hands it to the app's
// GCMIntentService as the GCM service would.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFS = "gcm_standin";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		// GCM pide Android 2.2 (API 8) o superior
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	public static void checkManifest(Context context) {
		// el manifest debe declarar <package>.GCMIntentService
		String packageName = context.getPackageName();
		try {
			context.getPackageManager().getServiceInfo(new ComponentName(packageName, serviceClassName(context)), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Service " + serviceClassName(context) + " not declared in the manifest of " + packageName);
		}
	}

	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String regId = "APA91-" + UUID.randomUUID().toString();
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();

		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.setClassName(context.getPackageName(), serviceClassName(context));
		intent.putExtra("registration_id", regId);
		context.startService(intent);
	}

	private static String serviceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
