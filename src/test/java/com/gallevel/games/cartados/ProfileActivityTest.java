/*
 * Tests ProfileActivity reached two ways: a rival's profile opened by tapping the opponent's name
 * in an Escoba game, and the user's own profile opened from the menu. setUp seeds the server's
 * random generator, creates three users, a confirmed game 4 between ana and berta, and one played
 * Brisca game between berta and carla. It then saves ana with the Escoba tutorial flag set. Tests
 * move between activities with AppHost.next on the controller that started them, and wait with
 * settle before reading the screen.
 */
package com.gallevel.games.cartados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.gallevel.games.cartados.models.UserModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Random;

import gameserver.GameServer;

/** Profiles: a rival's, opened from a game, with its 5 stats pages; one's own, opened from the menu, with logout. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

	private static final long ME = 1, RIVAL = 2, OTHER = 3, GAME = 4;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		// Fixed seed so the Brisca game played below deals the same way on every run.
		GameServer.random = new Random(1);
		JSONObject me = AppHost.call("users/create", "nick", "ana", "pwd", "1", "email", "ana@x.es", "uri", "u1");
		AppHost.call("users/create", "nick", "berta", "pwd", "1", "email", "berta@x.es", "uri", "");
		AppHost.call("users/create", "nick", "carla", "pwd", "1", "email", "carla@x.es", "uri", "");
		AppHost.call("games/create", "idUser1", ME, "idUser2", RIVAL, "type", 1, "pointsForGame", 11, "express", false);
		AppHost.call("games/confirm", "idUser", RIVAL, "idGame", GAME);
		// Gives berta the one played game that the stats pages count.
		AppHost.playBrisca(RIVAL, OTHER);
		AppData.getInstance().user = UserModel.createFromJSONObject(me.getJSONObject("user"));
		AppData.getInstance().escobaTutorial = true;
		// Stores the user and the flag, which AppHost.freshAppData() later reads back.
		AppData.getInstance().saveData();
	}

	@Test
	public void rivalsProfileShowsFiveStatsPagesFlippedBySwipe() throws Exception {
		ActivityController<EscobaActivity> game = Robolectric.buildActivity(EscobaActivity.class,
				new Intent(AppHost.app(), EscobaActivity.class).putExtra("idGame", GAME)).setup();
		// escoba becomes non-null once the game has loaded; only then is the opponent's name
		// tapped.
		assertTrue(AppHost.waitFor(() -> game.get().escoba != null));
		game.get().findViewById(R.id.text_opponent).performClick();
		ProfileActivity profile = AppHost.<ProfileActivity>next(game).get();
		settle(profile);
		assertTrue(AppHost.shownText(profile.findViewById(R.id.navbar)).contains("[berta]"));
		// bClose, which logs out on one's own profile, is not visible on a rival's profile.
		assertTrue(profile.findViewById(R.id.bClose).getVisibility() != View.VISIBLE);
		// berta has played one Brisca game: general and brisca pages count it
		int[] played = {1, 0, 0, 0, 1};
		ViewFlipper flipper = profile.findViewById(R.id.viewFlipper);
		// Only pages 0 and 4 hold 1, so the Brisca stats are on the last page.
		assertEquals(5, flipper.getChildCount());
		for (int page = 0; page < 5; page++) {
			assertEquals(page, flipper.getDisplayedChild());
			assertEquals(String.valueOf(played[page]), ((TextView) flipper.getCurrentView().findViewById(R.id.tvTotalStats)).getText().toString());
			// A swipe from x 300 to x 100 moves to the next page; on the last page it stays put,
			// so after five swipes the flipper is still on 4.
			swipe(flipper, 300, 100);
		}
		assertEquals(4, flipper.getDisplayedChild());
		// A swipe the other way goes back one page, from 4 to 3.
		swipe(flipper, 100, 300);
		assertEquals(3, flipper.getDisplayedChild());
	}

	@Test
	public void ownProfileLogsOutToTheLoginScreen() throws Exception {
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
		menu.get().findViewById(R.id.bProfile).performClick();
		ActivityController<ProfileActivity> profile = AppHost.next(menu);
		settle(profile.get());
		profile.get().findViewById(R.id.bClose).performClick();
		// Confirms the logout dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogOkCancel).performClick();
		assertTrue(AppHost.waitFor(() -> profile.get().isFinishing()));
		LoginActivity login = AppHost.<LoginActivity>next(profile).get();
		assertNull(AppData.getInstance().user);
		// freshAppData reads the stored data again, which shows the logout was saved and not only
		// cleared in memory.
		assertNull(AppHost.freshAppData().user);
		// The login screen stays open and shows the nick field.
		assertTrue(!login.isFinishing() && login.findViewById(R.id.editTextNick).getVisibility() == View.VISIBLE);
	}

	private static void settle(ProfileActivity profile) {
		assertTrue(AppHost.waitFor(() -> profile.findViewById(R.id.loadingView).getVisibility() != View.VISIBLE));
	}

	private static void swipe(View view, float fromX, float toX) {
		// Down at fromX, then up at toX 10 ms later, both at y 100, so the flipper sees only a
		// horizontal move.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 100, 0));
	}
}
