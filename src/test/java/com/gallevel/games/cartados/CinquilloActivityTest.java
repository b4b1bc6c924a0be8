package com.gallevel.games.cartados;

import static com.gallevel.games.cartados.AppHost.GAME;
import static com.gallevel.games.cartados.AppHost.ME;
import static com.gallevel.games.cartados.AppHost.RIVAL;
import static com.gallevel.games.cartados.AppHost.game;
import static com.gallevel.games.cartados.AppHost.notifyMove;
import static com.gallevel.games.cartados.AppHost.shown;
import static com.gallevel.games.cartados.AppHost.tap;
import static com.gallevel.games.cartados.AppHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The Cinquillo screen as its user plays it against a rival who plays through the server.
 * Seed 14: I hold the 5 of golds with golds 3, 6, 7; the rival holds the 5 of swords.
 * Seed 8: the rival holds the 5 of golds and I can answer nothing; the first card to draw is the 6 of clubs.
 */
@RunWith(RobolectricTestRunner.class)
public class CinquilloActivityTest {

	private static final String FIVE_OF_GOLDS = "{\"suit\":-4,\"number\":5,\"value\":5}";
	private CinquilloActivity screen;

	@Test
	public void openingWithTheFiveOfGolds() throws Exception {
		start(14);
		open();
		assertEquals(10, shown(screen.arrayMyImages).size());
		throwCard("oros5m1");
		assertEquals(Arrays.asList("oros5m1"), shown(screen.arrayGoldsImages));
		assertEquals(9, shown(screen.arrayMyImages).size());
		assertEquals(RIVAL, game(ME).getLong("turn"));
	}

	@Test
	public void cardNextToARunIsPlayed() throws Exception {
		fivesDown();
		throwCard("oros6m1");
		assertEquals(Arrays.asList("oros5m1", "oros6m1"), shown(screen.arrayGoldsImages));
		assertEquals(2, game(ME).getJSONObject("cinquillo").getJSONArray("arrayGolds").length());
	}

	@Test
	public void cardThatDoesNotFitIsRefused() throws Exception {
		fivesDown();
		tap(screen.arrayMyImages, "oros3m1");
		assertTrue(screen.throwButton.getVisibility() != View.VISIBLE);
		tap(screen.arrayMyImages, "oros6m1");
		assertEquals(View.VISIBLE, screen.throwButton.getVisibility());
	}

	@Test
	public void rivalLeavingBeforeTheFirstLoadIsShown() throws Exception {
		start(14);
		screen = AppHost.openAsTheRivalLeaves(CinquilloActivity.class);
		settle();
		assertTrue(AppHost.dialogText().contains("berta ha abandonado la partida"));
	}

	@Test
	public void passDrawsACardWhenNothingFits() throws Exception {
		start(8);
		AppHost.call("cinquillos/playgame", "idGame", GAME, "idUser", RIVAL, "card", FIVE_OF_GOLDS);
		open();
		assertEquals("Pasar", screen.throwButton.getText().toString());
		screen.throwButton.performClick();
		settle();
		assertEquals(11, shown(screen.arrayMyImages).size());
		assertTrue(shown(screen.arrayMyImages).contains("basto6m1"));
		assertEquals(19, game(ME).getInt("deckSize"));
	}

	@Test
	public void rivalMoveIsShown() throws Exception {
		start(8);
		open();
		AppHost.call("cinquillos/playgame", "idGame", GAME, "idUser", RIVAL, "card", FIVE_OF_GOLDS);
		notifyMove(3);
		assertTrue(until(() -> screen.cinquillo.game.lastMovement.size() == 1));
		assertEquals(0, shown(screen.arrayGoldsImages).size()); // as before his card
		settle();
		assertEquals(Arrays.asList("oros5m1"), shown(screen.arrayGoldsImages));
		assertEquals(9, shown(screen.arrayHisImages).size());
	}

	@Test
	public void roundEndAndConfirmation() throws Exception {
		start(0);
		playRound();
		open();
		// seed 0: the rival ends the round while I still hold 4 cards
		Dialog round = ShadowDialog.getLatestDialog();
		assertEquals("9 (5 + 4)", ((TextView) round.findViewById(R.id.tvHisRoundAlertDialogRoundCinquillo)).getText().toString());
		assertEquals("9", ((TextView) round.findViewById(R.id.tvHisPointsAlertDialogRoundCinquillo)).getText().toString());
		AppHost.nextRound(screen, round.findViewById(R.id.bAceptarAlertDialogRoundCinquillo), this::settle, 3);
		assertEquals(10, shown(screen.arrayMyImages).size());
	}

	/** A game of mine against berta, dealt with the seed; I am logged in and have seen the tutorial. */
	private void start(long seed) throws Exception {
		AppHost.newGame(3, 16, seed);
		ShadowChoreographer.setPaused(true); // the clock runs only when a test lets it (AppHost.pass)
		AppData.getInstance().cinquilloTutorial = true;
	}

	/** Seed 14: I opened with the 5 of golds, the rival answered with the 5 of swords. */
	private void fivesDown() throws Exception {
		start(14);
		AppHost.call("cinquillos/playgame", "idGame", GAME, "idUser", ME, "card", FIVE_OF_GOLDS);
		AppHost.call("cinquillos/playgame", "idGame", GAME, "idUser", RIVAL, "card", "{\"suit\":-1,\"number\":5,\"value\":5}");
		open();
	}

	private void open() {
		screen = AppHost.launch(CinquilloActivity.class, new Intent(AppHost.app(), CinquilloActivity.class).putExtra("idGame", GAME));
		settle();
	}

	/** Lets requests and animations run until the screen waits for its user. */
	private void settle() {
		AppHost.settle(screen.loadingView, () -> !screen.isDoing);
	}

	private void throwCard(String card) {
		tap(screen.arrayMyImages, card);
		screen.throwButton.performClick();
		settle();
	}

	/** Both players play through the server, each his first card that fits, else a pass, until a hand is empty. */
	private static void playRound() throws Exception {
		for (JSONObject g = game(ME); g.getJSONArray("myHand").length() > 0 && g.getInt("opponentHandSize") > 0; g = game(ME)) {
			long turn = g.getLong("turn");
			JSONArray hand = game(turn).getJSONArray("myHand");
			boolean played = false;
			for (int i = 0; i < hand.length() && !played; i++)
				played = AppHost.call("cinquillos/playgame", "idGame", GAME, "idUser", turn, "card", hand.get(i)).has("game");
			if (!played)
				AppHost.call("cinquillos/pass", "idGame", GAME, "idUser", turn);
		}
	}
}
