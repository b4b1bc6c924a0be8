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
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The Escoba screen as its user plays it against a rival who plays through the server. With seed 1 my
 * hand is the 11 of golds (value 9), 2 and 4 of clubs; the table 3 and 7 of golds, 6 of cups, 12 of clubs.
 */
@RunWith(RobolectricTestRunner.class)
public class EscobaActivityTest {

	private EscobaActivity screen;

	/** A game of mine against berta, dealt with the seed; I am logged in and have seen the tutorial. */
	private void start(long seed) throws Exception {
		start(seed, 11);
	}

	private void start(long seed, int pointsForGame) throws Exception {
		AppHost.newGame(1, pointsForGame, seed);
		ShadowChoreographer.setPaused(true); // the clock runs only when a test lets it (AppHost.pass)
		AppData.getInstance().escobaTutorial = true;
	}

	@Test
	public void openShowsHandTableAndRivalBacks() throws Exception {
		start(1);
		open();
		assertEquals(Arrays.asList("oros11m1", "basto2m1", "basto4m1"), shown(screen.arrayMyImages));
		assertEquals(Arrays.asList("oros3m1", "oros7m1", "copas6m1", "basto12m1"), shown(screen.arrayTableCardsImages));
		assertEquals(Arrays.asList("reverso1m1", "reverso1m1", "reverso1m1"), shown(screen.arrayHisImages));
		assertTrue(AppHost.shownText(screen.findViewById(R.id.text_opponent)).contains("berta"));
	}

	@Test
	public void captureTakesCardsOffTheTable() throws Exception {
		start(1);
		open();
		throwCards("oros11m1", "copas6m1");
		assertEquals(Arrays.asList("basto2m1", "basto4m1"), shown(screen.arrayMyImages));
		assertEquals(Arrays.asList("oros3m1", "oros7m1", "basto12m1"), shown(screen.arrayTableCardsImages));
		assertEquals(2, game(ME).getJSONObject("escoba").getInt("myWinCardsSize"));
	}

	@Test
	public void discardLeavesCardOnTheTable() throws Exception {
		start(1);
		open();
		throwCards("basto2m1");
		assertEquals(Arrays.asList("oros3m1", "oros7m1", "copas6m1", "basto12m1", "basto2m1"), shown(screen.arrayTableCardsImages));
		assertEquals(RIVAL, game(ME).getLong("turn"));
	}

	@Test
	public void sumThatIsNot15IsRefused() throws Exception {
		start(1);
		open();
		throwCards("basto2m1", "oros3m1");
		assertTrue(AppHost.dialogText().contains("Las cartas seleccionadas no suman 15 puntos"));
		assertEquals(ME, game(ME).getLong("turn"));
	}

	@Test
	public void rivalMoveIsReplayed() throws Exception {
		start(1);
		AppHost.call("escobas/playgame", "idGame", GAME, "idUser", ME, "cards", "[{\"suit\":-3,\"number\":2,\"value\":2}]");
		open();
		// the rival takes the 7 of golds with his 10 of swords (8)
		AppHost.call("escobas/playgame", "idGame", GAME, "idUser", RIVAL, "cards",
				"[{\"suit\":-1,\"number\":10,\"value\":8},{\"suit\":-4,\"number\":7,\"value\":7}]");
		notifyMove(1);
		assertTrue(until(() -> screen.escoba.game.lastMovement.size() == 2));
		assertEquals(Arrays.asList("oros3m1", "oros7m1", "copas6m1", "basto12m1", "basto2m1"), shown(screen.arrayTableCardsImages));
		settle();
		assertEquals(Arrays.asList("oros3m1", "copas6m1", "basto12m1", "basto2m1"), shown(screen.arrayTableCardsImages));
		assertEquals(2, shown(screen.arrayHisImages).size());
	}

	@Test
	public void infoDialogShowsTheScores() throws Exception {
		start(1);
		open();
		screen.findViewById(R.id.btnInfo).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("berta", ((TextView) info.findViewById(R.id.tvHisNickAlertDialogInfoEscoba)).getText().toString());
		assertEquals("11", ((TextView) info.findViewById(R.id.tvPointsInfoEscoba)).getText().toString());
	}

	@Test
	public void roundDialogAndConfirmation() throws Exception {
		start(1);
		playRound(0);
		open();
		// seed 1: 3 escobas and 1 more point for me, 2 escobas and 1 more for the rival
		Dialog round = ShadowDialog.getLatestDialog();
		assertEquals("4", ((TextView) round.findViewById(R.id.tvMyPointsAlertDialogRoundEscoba)).getText().toString());
		assertEquals("3", ((TextView) round.findViewById(R.id.tvHisPointsAlertDialogRoundEscoba)).getText().toString());
		AppHost.nextRound(screen, round.findViewById(R.id.bAceptarAlertDialogRoundEscoba), this::settle, 1);
		assertEquals(3, shown(screen.arrayMyImages).size());
		assertEquals(4, shown(screen.arrayTableCardsImages).size());
	}

	@Test
	public void roundEndedByMyThrowShowsTheRivalsScore() throws Exception {
		secondRound(1); // the rival leads the second round, so my card is the last one
		open();
		throwCards(shown(screen.arrayMyImages).get(0));
		String points = game(ME).getJSONObject("escoba").getJSONObject("opponentScores").getString("points");
		assertEquals(points, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvHisPointsAlertDialogRoundEscoba)).getText().toString());
	}

	@Test
	public void myCardThatEndsTheLastHandButOneBringsTheLastHands() throws Exception {
		secondRound(7); // my last card of the fifth hand; 6 cards are left to deal
		open();
		throwCards(shown(screen.arrayMyImages).get(0));
		assertEquals(3, shown(screen.arrayMyImages).size());
		assertEquals(0, game(ME).getInt("deckSize"));
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Round one of a game to 21 played out and confirmed, then round two played through the server until cardsLeft are left. */
	private void secondRound(int cardsLeft) throws Exception {
		start(7, 21);
		playRound(0);
		AppHost.call("games/confirmation", "idUser", ME, "idGame", GAME);
		AppHost.call("games/confirmation", "idUser", RIVAL, "idGame", GAME);
		playRound(cardsLeft);
	}

	@Test
	public void directEscobaAtTheDealGoesToTheRival() throws Exception {
		start(29); // the table dealt: 11 of clubs (9), 1 of cups, 4 of golds, 1 of swords, 15 in all
		open();
		assertEquals(0, shown(screen.arrayTableCardsImages).size());
		assertEquals("escoba", AppHost.image((ImageView) screen.findViewById(R.id.imagenEscoba))); // the banner that ran
		AppHost.call("escobas/playdirectescoba", "idGame", GAME, "idUser", RIVAL, "doubleEscoba", false); // counted once
		screen.findViewById(R.id.btnInfo).performClick();
		assertEquals("1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvHisEscobasAlertDialogInfoEscoba)).getText().toString());
		assertEquals(1, game(ME).getJSONObject("escoba").getJSONObject("opponentScores").getInt("escobas"));
	}

	@Test
	public void rivalLeavingBeforeTheFirstLoadIsShown() throws Exception {
		start(1);
		screen = AppHost.openAsTheRivalLeaves(EscobaActivity.class);
		settle();
		assertTrue(AppHost.dialogText().contains("berta ha abandonado la partida"));
	}

	@Test
	public void leavingEndsTheGameAndGoesToTheMenu() throws Exception {
		start(1);
		open();
		AppHost.leaveGame(screen, screen.loadingView);
	}

	private void open() {
		screen = AppHost.launch(EscobaActivity.class, new Intent(AppHost.app(), EscobaActivity.class).putExtra("idGame", GAME));
		settle();
	}

	/** Lets requests and animations run until the screen waits for its user. */
	private void settle() {
		AppHost.settle(screen.loadingView, () -> !screen.isDoing);
	}

	/** Taps my hand card and the table cards, then the throw button. */
	private void throwCards(String hand, String... table) {
		tap(screen.arrayMyImages, hand);
		for (String card : table)
			tap(screen.arrayTableCardsImages, card);
		screen.throwButton.performClick();
		settle();
	}

	/** Both players play through the server until cardsLeft are left in the hands and deck: each takes 15 with his first card that can, else throws his first card. */
	private static void playRound(int cardsLeft) throws Exception {
		for (JSONObject g = game(ME); g.getJSONArray("myHand").length() + g.getInt("opponentHandSize") + g.getInt("deckSize") > cardsLeft; g = game(ME)) {
			long turn = g.getLong("turn");
			JSONArray hand = game(turn).getJSONArray("myHand");
			JSONArray table = game(turn == ME ? RIVAL : ME).getJSONObject("escoba").getJSONArray("tableCards"); // as the last to play sees it
			JSONArray cards = new JSONArray().put(hand.get(0));
			for (int i = 0; i < hand.length(); i++) {
				JSONArray found = take(table, 0, 15 - hand.getJSONObject(i).getDouble("value"), new JSONArray().put(hand.get(i)));
				if (found != null) {
					cards = found;
					break;
				}
			}
			AppHost.call("escobas/playgame", "idGame", GAME, "idUser", turn, "cards", cards);
		}
	}

	/** cards plus table cards from index i that add up to sum, or null. */
	private static JSONArray take(JSONArray table, int i, double sum, JSONArray cards) throws JSONException {
		if (sum == 0)
			return cards;
		for (; i < table.length() && sum > 0; i++) {
			JSONArray found = take(table, i + 1, sum - table.getJSONObject(i).getDouble("value"), new JSONArray(cards.toString()).put(table.get(i)));
			if (found != null)
				return found;
		}
		return null;
	}
}
