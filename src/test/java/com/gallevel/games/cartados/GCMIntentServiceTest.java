/*
 * Delivers pushes as the platform does: a RECEIVE intent aimed at GCMIntentService, started and
 * then run through AppHost. onTop fakes the platform's list of running tasks so the service sees
 * either one of the app's screens or the home launcher on top. setUp switches notifications, sound
 * and vibration on in AppData, and tests turn single flags off. With a screen in front the tests
 * expect that screen to be told and to vibrate, with no notification; in the background they
 * expect a notification whose tap opens the login screen.
 */
package com.gallevel.games.cartados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Pushes as Google's service delivers them: a RECEIVE intent started at the app's GCMIntentService. The platform's
 * task list says which app is on top: one of ours (the screen the user sees) or the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	@Before
	public void setUp() {
		// All three flags on, so each test turns off only the one it checks.
		AppData.getInstance().notifications = true;
		AppData.getInstance().notificationSound = true;
		AppData.getInstance().vibration = true;
	}

	@Test
	public void inFrontTheVisibleScreenIsTold() throws Exception {
		ContactActivity screen = AppHost.launch(ContactActivity.class, new Intent(AppHost.app(), ContactActivity.class));
		onTop(new ComponentName(screen, ContactActivity.class));
		push();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.exclamacion_rigth).getVisibility());
		// The vibrator ran for exactly the screen's VIBRATE_TIME.
		assertEquals(ContactActivity.VIBRATE_TIME, shadowOf((Vibrator) AppHost.app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// A push seen by the screen in front must not also post a notification.
		assertTrue(notifications().getAllNotifications().isEmpty());
	}

	@Test
	public void inTheBackgroundANotificationOpensLogin() throws Exception {
		// Vibration off so the notification's defaults hold only the sound flag and equal
		// DEFAULT_SOUND exactly.
		AppData.getInstance().vibration = false;
		// A launcher component outside the app's package stands for the home screen.
		onTop(new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher"));
		push();
		Notification n = notifications().getAllNotifications().get(0);
		assertEquals("berta te ha retado", shadowOf(n).getContentText());
		assertEquals(Notification.DEFAULT_SOUND, n.defaults);
		assertEquals(LoginActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void inTheBackgroundAPushWithoutTypeIsShown() throws Exception {
		onTop(new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher"));
		// A push with no type extra at all is still shown.
		push(null);
		assertEquals("berta te ha retado", shadowOf(notifications().getAllNotifications().get(0)).getContentText());
	}

	@Test
	public void notificationsOffShowNothing() throws Exception {
		AppData.getInstance().notifications = false;
		onTop(new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher"));
		push();
		assertTrue(notifications().getAllNotifications().isEmpty());
	}

	private static void onTop(ComponentName activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity;
		// A one-task list with the given top activity replaces whatever the shadow held.
		shadowOf((ActivityManager) AppHost.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private static void push() throws Exception {
		push("1");
	}

	/** A push of the type (null: without one). */
	private static void push(String type) throws Exception {
		// Extras are strings, as in the push payload, all sent to the app's service by class name.
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").setClassName(AppHost.app(), GCMIntentService.class.getName())
				.putExtra("message", "berta te ha retado").putExtra("idUser", "2").putExtra("idGame", "3");
		// The type extra is added only when given, so the null case sends no such key.
		AppHost.app().startService(type == null ? receive : receive.putExtra("type", type));
		AppHost.runNextService();
		AppHost.waitFor(() -> true);
	}

	private static org.robolectric.shadows.ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE));
	}
}
