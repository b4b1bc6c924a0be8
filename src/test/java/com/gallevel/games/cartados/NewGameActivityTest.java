/*
 * Robolectric tests of New game. One drives the menu to NewGameActivity, picks Tute at 3 points
 * with a random rival, and checks the success dialog, the return to the menu and the stored game.
 * The other asks for a random rival while ana is the only user and expects the dialog saying there
 * is no one to play with.
 */
package com.gallevel.games.cartados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.gallevel.games.cartados.models.UserModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A new game against a random player, for ana (1).
 */
@RunWith(RobolectricTestRunner.class)
public class NewGameActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		JSONObject me = AppHost.call("users/create", "nick", "ana", "pwd", "1", "email", "ana@x.es", "uri", "");
		AppData.getInstance().user = UserModel.createFromJSONObject(me.getJSONObject("user"));
	}

	@Test
	public void randomGameIsListedInTheMenu() throws Exception {
		AppHost.call("users/create", "nick", "berta", "pwd", "1", "email", "berta@x.es", "uri", "");
		MenuActivity menu = AppHost.launch(MenuActivity.class, new Intent(AppHost.app(), MenuActivity.class));
		menu.findViewById(R.id.bNewGame).performClick();
		NewGameActivity screen = (NewGameActivity) AppHost.follow();
		// bTute with bPoints3 is stored as type 2 with pointsForGame 4, as the last two assertions
		// show.
		screen.findViewById(R.id.bTute).performClick();
		screen.findViewById(R.id.bPoints3).performClick();
		screen.findViewById(R.id.bUserRandom).performClick();
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && AppHost.dialogText().contains("Partida creada con éxito")));
		ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogOk).performClick();
		// Accepting the success dialog starts the menu again.
		MenuActivity back = (MenuActivity) AppHost.follow();
		// The new menu is started with new_game set.
		assertTrue(back.getIntent().getBooleanExtra("new_game", false));
		View list = back.findViewById(R.id.listGames);
		// shownText brackets each shown text, so the new game must appear under TU TURNO with
		// berta as the rival.
		assertTrue(AppHost.waitFor(() -> AppHost.shownText(list).contains("[TU TURNO]") && AppHost.shownText(list).contains("[berta]")));
		// berta is the only other user, so ana's single game is the random one.
		JSONObject game = AppHost.call("games/getall", "idUser", 1).getJSONArray("games").getJSONObject(0);
		assertEquals(2, game.getInt("type"));
		assertEquals(4, game.getInt("pointsForGame"));
	}

	@Test
	public void withoutPlayersSaysSo() {
		// Only ana exists here, so the random search has nobody to find.
		NewGameActivity screen = AppHost.launch(NewGameActivity.class, new Intent(AppHost.app(), NewGameActivity.class));
		screen.findViewById(R.id.bUserRandom).performClick();
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null));
		assertTrue(AppHost.dialogText().contains("no existe ningún usuario con el que puedas jugar"));
	}
}
