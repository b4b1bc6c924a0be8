package com.gallevel.games.cartados;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/**
 * The app's host under Robolectric, as the platform would act: starts the game server's stand-in at the
 * address of the app's setting, launches activities, runs the services and screens the app starts, and
 * lets the main looper run while background requests finish.
 */
public class AppHost {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts (or reuses) the game server's stand-in on the port of the app's server_host setting, empty, and
	 * drops what an earlier test left in AppData, as a first start of the app on a new device.
	 */
	public static void startServer() throws ReflectiveOperationException {
		GameServer.start(Uri.parse(app().getString(R.string.server_host)).getPort());
		GameServer.reset();
		freshAppData();
	}

	/** A request to the game server's stand-in as another device would make it (e.g. the rival's): path "group/action", then name, value, ... */
	public static JSONObject call(String path, Object... params) throws Exception {
		StringBuilder url = new StringBuilder(app().getString(R.string.server_host)).append(path);
		for (int i = 0; i < params.length; i += 2)
			url.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
		try (InputStream in = c.getResponseCode() < 300 ? c.getInputStream() : c.getErrorStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Lets the main looper and background requests run until the condition holds (30 s at most). */
	public static boolean waitFor(BooleanSupplier condition) {
		return waitFor(30000, condition);
	}

	public static boolean waitFor(long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Lets the app's clock run on, so that its delayed tasks run. */
	public static void pass(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	public static <T extends Activity> T launch(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Starts the activity that the app asked for last, as the platform would. */
	@SuppressWarnings("unchecked")
	public static Activity follow() throws ClassNotFoundException {
		Intent next = shadowOf(app()).getNextStartedActivity();
		if (next == null)
			return null;
		return launch((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
	}

	/** Leaves the screen as the platform does once it finished, then starts the screen that the app asked for last (null: none). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> next(ActivityController<?> screen) throws ClassNotFoundException {
		if (screen.get().isFinishing())
			screen.pause().stop().destroy();
		Intent next = shadowOf(app()).getNextStartedActivity();
		if (next == null)
			return null;
		return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
	}

	/** Runs the next service that the app (or a stand-in on its behalf) started, as the platform would. */
	@SuppressWarnings("unchecked")
	public static Service runNextService() throws ClassNotFoundException {
		Intent next = shadowOf(app()).getNextStartedService();
		if (next == null)
			return null;
		return Robolectric.buildService((Class<? extends Service>) Class.forName(next.getComponent().getClassName()), next)
				.create().startCommand(0, 1).get();
	}

	/** The words a person sees on a screen: every shown text, in layout order. */
	public static String shownText(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		StringBuilder text = new StringBuilder();
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence shown = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (shown != null && shown.length() > 0)
				text.append('[').append(shown).append("] ");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text.append(shownText(((ViewGroup) view).getChildAt(i)));
		return text.toString();
	}

	/** The words of the dialog shown last. */
	public static String dialogText() {
		return shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** Drops the AppData singleton, so that the next getInstance() loads the saved data as a new start of the app would. */
	public static AppData freshAppData() throws ReflectiveOperationException {
		Field instance = AppData.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, null);
		return AppData.getInstance();
	}
}
