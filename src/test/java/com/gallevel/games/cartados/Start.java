package com.gallevel.games.cartados;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

/**
 * The app's start here (README: mvn test -Dtest=Start): starts the game server's stand-in, opens the
 * launcher that the manifest names, lets the GCM stand-in register, and prints each screen reached and
 * what it shows. Robolectric is the host; nothing of the app is supplied here.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		AppHost.startServer();
		GameServer.addNews("Bienvenido a Cartados");
		AppHost.installStore(new com.android.vending.billing.BillingStandIn());
		Activity screen = AppHost.launchApp();
		while (screen != null) {
			AppHost.pass(2);
			while (AppHost.runNextService() != null)
				AppHost.pass(1);
			AppHost.waitFor(3000, () -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
			show(screen);
			screen = AppHost.follow();
		}
	}

	private static void show(Activity screen) {
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.println("Shows: " + AppHost.shownText(screen.getWindow().getDecorView()));
	}
}
