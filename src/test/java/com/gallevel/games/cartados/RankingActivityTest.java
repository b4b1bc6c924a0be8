/*
 * Tests RankingActivity, whose ViewFlipper holds five ranking pages, each with a ListView as its
 * first child, filled 15 rows at a time. setUp creates 16 players, has pairs 1–2, 3–4 up to 15–16
 * each play one Brisca game under a fixed seed, logs in jugador1, opens the rankings from the menu
 * and waits for loading. Tests step through the pages with the arrow buttons, scroll to load the
 * next page, and open a profile from a row and come back.
 */
package com.gallevel.games.cartados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.gallevel.games.cartados.models.UserModel;
import com.gallevel.games.cartados.models.UserRankingModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Random;

import gameserver.GameServer;

/** The rankings, opened from the menu: 16 players (me among them) have played one Brisca game each. */
@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest {

	/**
	 * Controller of the ranking screen now shown; it is replaced when coming back from a profile.
	 */
	private ActivityController<RankingActivity> screen;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		GameServer.random = new Random(1);
		JSONObject me = null;
		for (int i = 1; i <= 16; i++) {
			JSONObject u = AppHost.call("users/create", "nick", "jugador" + i, "pwd", "1", "email", i + "@x.es", "uri", "");
			// Keeps only the first reply, for jugador1, who gets id 1.
			me = me == null ? u : me;
		}
		// i = 1, 3, …, 15 pairs every player once: eight games, and one game for each of the 16
		// players.
		for (int i = 1; i <= 16; i += 2)
			AppHost.playBrisca(i, i + 1);
		AppData.getInstance().user = UserModel.createFromJSONObject(me.getJSONObject("user"));
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
		menu.get().findViewById(R.id.bRanking).performClick();
		screen = AppHost.next(menu);
		settle();
	}

	@Test
	public void theArrowsFlipThroughTheFiveRankingsWithMyRowOnTop() throws Exception {
		// Only rankings 0 and 4 list players, 15 each as one full page out of 16; the other three
		// are empty.
		int[] rows = {15, 0, 0, 0, 15};
		for (int type = 0; type < 5; type++) {
			assertEquals(type, flipper().getDisplayedChild());
			// An empty ranking may have no adapter at all, which is counted as 0.
			assertEquals(rows[type], list().getAdapter() == null ? 0 : list().getAdapter().getCount());
			String mine = AppHost.shownText(screen.get().findViewById(R.id.tvNickMyRanking)) + text(R.id.tvPositionMyRanking);
			// My row shows NJ where the ranking is empty; otherwise it shows the ranking the
			// server holds for that type.
			assertEquals(rows[type] == 0 ? "[jugador1] NJ" : "[jugador1] " + myRanking(type), mine);
			screen.get().findViewById(R.id.bRightRanking).performClick();
			settle();
		}
		// Five right presses wrap from page 4 back to 0.
		assertEquals(0, flipper().getDisplayedChild());
		screen.get().findViewById(R.id.bLeftRanking).performClick();
		settle();
		// Left from page 0 wraps to page 4.
		assertEquals(4, flipper().getDisplayedChild());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		assertEquals(15, list().getAdapter().getCount());
		// Selecting index 14, the last of the 15 rows, loads the one player left.
		list().setSelection(14);
		assertTrue(AppHost.waitFor(() -> list().getAdapter().getCount() == 16));
	}

	@Test
	public void aRowOpensThatPlayersProfileAndBackReturnsToItsRanking() throws Exception {
		// Left from page 0 opens page 4, which has rows.
		screen.get().findViewById(R.id.bLeftRanking).performClick();
		settle();
		UserRankingModel row = (UserRankingModel) list().getAdapter().getItem(2);
		// Position and id 2 are the third row, the same item read just above.
		list().performItemClick(list().getChildAt(2), 2, 2);
		ActivityController<ProfileActivity> profile = AppHost.next(screen);
		assertTrue(AppHost.waitFor(() -> profile.get().findViewById(R.id.loadingView).getVisibility() != View.VISIBLE));
		assertTrue(AppHost.shownText(profile.get().findViewById(R.id.navbar)).contains("[" + row.nick + "]"));
		// The profile opens on stats page 4, the one matching the ranking it came from.
		assertEquals(4, ((ViewFlipper) profile.get().findViewById(R.id.viewFlipper)).getDisplayedChild());
		profile.get().findViewById(R.id.navbar_btn_right).performClick();
		screen = AppHost.next(profile);
		settle();
		assertEquals(4, flipper().getDisplayedChild());
		// After coming back, page 4 is shown again with its first 15 rows.
		assertEquals(15, list().getAdapter().getCount());
	}

	private void settle() {
		assertTrue(AppHost.waitFor(() -> screen.get().findViewById(R.id.loadingView).getVisibility() != View.VISIBLE));
	}

	private ViewFlipper flipper() {
		return screen.get().findViewById(R.id.viewFlipper);
	}

	/** The list on the shown page of the flipper. */
	private ListView list() {
		// Each page's list is its first child.
		return (ListView) ((ViewGroup) flipper().getCurrentView()).getChildAt(0);
	}

	private String text(int id) {
		return ((TextView) screen.get().findViewById(id)).getText().toString();
	}

	private static int myRanking(int type) throws Exception {
		// scores is indexed by the same type number as the flipper page.
		return AppHost.call("users/getone", "idUser", 1).getJSONObject("user").getJSONArray("scores").getJSONObject(type).getInt("ranking");
	}
}
