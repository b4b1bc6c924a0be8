/*
 * Tests SearchUsersActivity reached from New game after choosing Brisca at 2 points, with a search
 * by nick; ana and berta exist in every test. search() walks New game to the search screen, stores
 * it in screen and runs the search. pick() narrows the results to one player and opens that row's
 * buttons. The tests check paging of the results, creating a game from a row, and opening a
 * profile.
 */
package com.gallevel.games.cartados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gallevel.games.cartados.models.UserModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Player search for ana (1), reached from New game with Brisca to 2 points.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchUsersActivityTest {

	/**
	 * Search screen reached by the latest search(); list() reads from it.
	 */
	private SearchUsersActivity screen;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		JSONObject me = AppHost.call("users/create", "nick", "ana", "pwd", "1", "email", "ana@x.es", "uri", "");
		AppData.getInstance().user = UserModel.createFromJSONObject(me.getJSONObject("user"));
		AppHost.call("users/create", "nick", "berta", "pwd", "1", "email", "berta@x.es", "uri", "");
	}

	@Test
	public void scrollingLoadsTheNextPage() throws Exception {
		// Twenty more users whose nicks contain "rival", more than one page of 15.
		for (int i = 10; i < 30; i++)
			AppHost.call("users/create", "nick", "rival" + i, "pwd", "1", "email", i + "@x.es", "uri", "");
		search("rival");
		assertTrue(AppHost.waitFor(() -> list().getCount() == 15));
		// Selecting the 15th row loads the last 5, giving 20 in all.
		list().setSelection(14);
		assertTrue(AppHost.waitFor(() -> list().getCount() == 20));
	}

	@Test
	public void tappingTheSearchFieldThenScrollingLoadsTheNextPage() throws Exception {
		for (int i = 10; i < 30; i++)
			AppHost.call("users/create", "nick", "rival" + i, "pwd", "1", "email", i + "@x.es", "uri", "");
		search("rival");
		assertTrue(AppHost.waitFor(() -> list().getCount() == 15));
		// Tapping the search field before scrolling must neither reset nor repeat the paging.
		screen.findViewById(R.id.etSearch).performClick();
		list().setSelection(14);
		// This wait's own result is ignored; the exact count is checked next, where 15 plus the
		// five left makes 20, and any repeated page would give more.
		AppHost.waitFor(2000, () -> list().getCount() > 15);
		assertEquals(20, list().getCount()); // the five left, none twice
	}

	@Test
	public void challengeCreatesAnExpressGame() throws Exception {
		// Set on the in-memory user so the challenge is created as an express game.
		AppData.getInstance().user.express = true;
		pick("ber");
		list().getChildAt(0).findViewById(R.id.bPlaySearch).performClick();
		// The confirmation dialog names the chosen player.
		assertTrue(AppHost.dialogText().contains("crear una partida con berta"));
		ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogOkCancel).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.dialogText().contains("Partida creada con éxito")));
		ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogOk).performClick();
		assertEquals(MenuActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
		// Read from berta's side, id 2, since she got the challenge.
		JSONObject game = AppHost.call("games/getall", "idUser", 2).getJSONArray("games").getJSONObject(0);
		// Brisca at 2 points is stored as type 4 with pointsForGame 2.
		assertEquals(4, game.getInt("type"));
		assertEquals(2, game.getInt("pointsForGame"));
		assertTrue(game.getBoolean("express"));
	}

	@Test
	public void profileOpens() throws Exception {
		pick("ber");
		list().getChildAt(0).findViewById(R.id.bProfileSearch).performClick();
		Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
		// The profile is asked for berta's id.
		assertEquals(2, next.getLongExtra("idUserProfile", 0));
	}

	/** From New game (Brisca, 2 points) to the search screen, then a search. */
	private void search(String nick) throws Exception {
		NewGameActivity newGame = AppHost.launch(NewGameActivity.class, new Intent(AppHost.app(), NewGameActivity.class));
		newGame.findViewById(R.id.bBrisca).performClick();
		newGame.findViewById(R.id.bPoints2).performClick();
		newGame.findViewById(R.id.bUserNick).performClick();
		screen = (SearchUsersActivity) AppHost.follow();
		((EditText) screen.findViewById(R.id.etSearch)).setText(nick);
		// Runs the search; callers wait for the results themselves.
		screen.findViewById(R.id.bSearch).performClick();
	}

	/** Searches and taps the only player found, which shows its buttons. */
	private void pick(String nick) throws Exception {
		search(nick);
		// "ber" matches only berta.
		assertTrue(AppHost.waitFor(() -> list().getChildCount() == 1));
		list().performItemClick(list().getChildAt(0), 0, 0);
		// Tapping a row shows its layoutButtons, which hold the play and profile buttons used by
		// the tests.
		assertTrue(AppHost.waitFor(() -> list().getChildAt(0).findViewById(R.id.layoutButtons).getVisibility() == View.VISIBLE));
	}

	private ListView list() {
		return (ListView) screen.findViewById(R.id.listUsers);
	}
}
