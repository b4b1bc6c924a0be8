package com.gallevel.games.cartados;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import static org.robolectric.Shadows.shadowOf;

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
		shadowOf(AppHost.app()).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), new android.content.ComponentName("com.android.vending", "com.android.vending.billing.BillingStandIn"), new com.android.vending.billing.BillingStandIn());
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(AppHost.app().getPackageName());
		ResolveInfo launcher = AppHost.app().getPackageManager().queryIntentActivities(main, 0).get(0);
		@SuppressWarnings("unchecked")
		Activity screen = AppHost.launch((Class<? extends Activity>) Class.forName(launcher.activityInfo.name), main);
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
