package com.gallevel.games.cartados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.gallevel.games.cartados.models.UserModel;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start: the launcher (RegisterActivity) registers for push through the GCM stand-in, tells the
 * server a logged-in user's new registration id, and goes on to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
	}

	@Test
	public void launcherRegistersAndReachesLogin() throws Exception {
		AppHost.launchApp();
		AppHost.pass(2);
		assertEquals("GCMIntentService", AppHost.runNextService().getClass().getSimpleName());
		assertEquals(LoginActivity.class.getName(), nextScreen());
		assertEquals(GCMRegistrar.getRegistrationId(AppHost.app()), AppHost.freshAppData().uri);
	}

	@Test
	public void changedRegistrationIdIsSentToServer() throws Exception {
		GCMRegistrar.register(AppHost.app());
		shadowOf(AppHost.app()).getNextStartedService(); // the id reached the device, not the app
		AppData.getInstance().user = UserModel.createFromJSONObject(AppHost.call("users/create", "nick", "ana", "pwd", "123",
				"email", "ana@x.es", "uri", "").getJSONObject("user"));
		AppHost.launchApp();
		AppHost.pass(2);
		assertEquals(LoginActivity.class.getName(), nextScreen());
		// the uri is kept only when the server took it
		assertEquals(GCMRegistrar.getRegistrationId(AppHost.app()), AppHost.freshAppData().uri);
	}

	@Test
	public void leftBeforeRegisteringRegistersOnReturn() throws Exception {
		ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
		screen.pause();
		AppHost.pass(2);
		assertNull(shadowOf(AppHost.app()).getNextStartedService());
		screen.resume();
		AppHost.pass(2);
		assertEquals("GCMIntentService", AppHost.runNextService().getClass().getSimpleName());
		assertEquals(LoginActivity.class.getName(), nextScreen());
	}

	private static String nextScreen() {
		assertTrue(AppHost.waitFor(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null));
		return shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName();
	}
}
