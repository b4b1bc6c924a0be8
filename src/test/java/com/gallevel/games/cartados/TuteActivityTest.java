/*
 * Plays Tute through TuteActivity against AppHost's server. newGame sets up a two-player game with
 * a fixed seed, so every hand is known in advance. The rival's moves go straight to the server
 * through AppHost.call and reach the screen through notifyMove or a broadcast. Each test sets up
 * the game on the server before opening the screen. Assertions read the screen's image lists and
 * dialogs, plus the server's game for ME, only after settle has waited for isDoing to drop, so
 * that loads and animations are over.
 */
package com.gallevel.games.cartados;

import static com.gallevel.games.cartados.AppHost.GAME;
import static com.gallevel.games.cartados.AppHost.ME;
import static com.gallevel.games.cartados.AppHost.RIVAL;
import static com.gallevel.games.cartados.AppHost.drag;
import static com.gallevel.games.cartados.AppHost.game;
import static com.gallevel.games.cartados.AppHost.image;
import static com.gallevel.games.cartados.AppHost.newGame;
import static com.gallevel.games.cartados.AppHost.notifyMove;
import static com.gallevel.games.cartados.AppHost.play;
import static com.gallevel.games.cartados.AppHost.playRound;
import static com.gallevel.games.cartados.AppHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * The Tute screen as its user plays it against a rival who plays through the server. With seed 101 my
 * hand is 10, 12 and 6 of swords, 7 of clubs, 7, 12 and 11 of golds and 4 of cups; the rival holds 11,
 * 1 and 7 of cups, 2, 4 and 3 of swords, 6 and 4 of clubs; the sample is the ace of clubs.
 */
@RunWith(RobolectricTestRunner.class)
public class TuteActivityTest {

	/**
	 * Set by open() or by openAsTheRivalLeaves. settle reads its loadingView and isDoing, so this
	 * field must be set before settle runs.
	 */
	private TuteActivity screen;

	@Test
	public void openShowsHandSampleAndRivalBacks() throws Exception {
		open(2);
		// The order is the screen's slot order, not the deal order given in the class comment.
		// Slot 0 holds the 10 of swords, which the later tests play first.
		assertEquals(Arrays.asList("espadas10m1", "basto7m1", "oros7m1", "oros12m1", "espadas12m1", "espadas6m1", "oros11m1", "copas4m1"),
				shown(screen.arrayMyImages));
		assertEquals("basto1m1", screen.sampleImage.name);
		// All eight of the rival's cards are shown face down.
		assertEquals(Collections.nCopies(8, "reverso1m1"), shown(screen.arrayHisImages));
	}

	@Test
	public void playedCardGoesToTheTableAndTheTurnPasses() throws Exception {
		open(2);
		play(screen, screen.arrayMyImages.get(0));
		settle();
		assertEquals("espadas10m1", image(screen.tableCard1));
		assertEquals(7, shown(screen.arrayMyImages).size());
		assertEquals("turno_on", image(screen.imageHisTurn));
		// The server now gives the turn to RIVAL, which proves the move was sent and not only
		// drawn on screen.
		assertEquals(RIVAL, game(ME).getLong("turn"));
	}

	@Test
	public void canteFromTheSpinnerScoresWhenTheTrickIsWon() throws Exception {
		// the user's pick in the spinner's list, as on a device (Robolectric's default calls the listener again and again)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		open(2);
		screen.tuteSpinner.setSelection(4); // Cantar Oros: I hold the knight and king of golds
		play(screen, screen.arrayMyImages.get(0));
		settle();
		// The rival answers directly through the server API. The screen learns of the move only
		// through notifyMove on the next line, so the two calls belong together.
		AppHost.call("tutes/playgame", "idGame", GAME, "idUser", RIVAL, "card", "{\"suit\":-2,\"number\":11,\"value\":3}", "suitCante", 0);
		notifyMove(2);
		settle();
		// my 10 of swords wins over his knight of cups: 2 + 3 points and 20 for the cante; both draw
		JSONObject mine = game(ME).getJSONObject("tute");
		assertEquals(20, mine.getJSONObject("myCantes").getInt("golds"));
		// 25 = 2 + 3 + 20, so pointsThisRound already counts the cante together with the trick.
		assertEquals(25, mine.getJSONObject("myScores").getInt("pointsThisRound"));
		assertEquals(8, shown(screen.arrayMyImages).size());
		assertEquals(8, shown(screen.arrayHisImages).size());
		screen.findViewById(R.id.btnInfo).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		// The third cante slot of the info dialog is identified by the resource its background was
		// created from, because the drawable itself carries no name.
		assertEquals("oros11m1", screen.getResources().getResourceEntryName(
				shadowOf(info.findViewById(R.id.imageMyCantes3InfoTute).getBackground()).getCreatedFromResId()));
		assertEquals("[berta] ", AppHost.shownText(info.findViewById(R.id.tvHisNickAlertDialogInfoTute)));
	}

	@Test
	public void cardNotOfTheSampleSuitIsRefusedWhenTrumpsAreLed() throws Exception {
		newGame(2, 2, 101);
		AppHost.call("tutes/playgame", "idGame", GAME, "idUser", ME, "card", "{\"suit\":-1,\"number\":10,\"value\":2}", "suitCante", 0);
		AppHost.call("tutes/playgame", "idGame", GAME, "idUser", RIVAL, "card", "{\"suit\":-3,\"number\":6,\"value\":0}", "suitCante", 0);
		AppHost.call("tutes/playgame", "idGame", GAME, "idUser", RIVAL, "card", "{\"suit\":-3,\"number\":4,\"value\":0}", "suitCante", 0);
		open();
		// basto4m1 on the table shows that the rival led a card of the sample suit.
		assertEquals("basto4m1", image(screen.tableCard1));
		int hand = shown(screen.arrayMyImages).size();
		play(screen, screen.arrayMyImages.get(1)); // the 7 of golds, while I hold the 7 of clubs
		settle();
		assertTrue(AppHost.dialogText().contains("Tienes que tirar una carta del palo de la muestra"));
		// Both the hand size and the server's turn are unchanged, so the refused card was not
		// played on the server either.
		assertEquals(hand, shown(screen.arrayMyImages).size());
		assertEquals(ME, game(ME).getLong("turn"));
	}

	@Test
	public void sampleCardIsPlacedAndTakenBack() throws Exception {
		open(2);
		// Slot 1 holds the 7 of clubs. Dropping it on the deck image asks to swap it for the
		// sample, and nothing happens until the confirmation dialog is accepted.
		drag(screen.arrayMyImages.get(1), screen.getImageBaraja());
		ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogOkCancel).performClick();
		// This settle has a condition of its own: it finishes when the swapped card becomes
		// visible instead of waiting on isDoing.
		AppHost.settle(screen.loadingView, () -> screen.sampleIChange.getVisibility() == View.VISIBLE);
		assertEquals("basto7m1", image(screen.sampleIChange));
		assertEquals(7, shown(screen.arrayMyImages).size());
		assertFalse(screen.isDoing); // the rival's moves are shown again
		screen.findViewById(R.id.buttonReturn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogOkCancel).performClick();
		settle();
		assertEquals(View.INVISIBLE, screen.sampleIChange.getVisibility());
		assertTrue(shown(screen.arrayMyImages).contains("basto7m1"));
		// Taking the card back goes through the same confirmation dialog. Afterwards the server's
		// hand for ME is back to eight cards.
		assertEquals(8, game(ME).getJSONArray("myHand").length());
	}

	@Test
	public void rivalsSampleChangeDuringMyAnswersAnimationIsShownOnItsEnd() throws Exception {
		newGame(2, 2, 1); // seed 1: the sample is the 6 of clubs, the rival holds the 2 of clubs
		AppHost.call("tutes/playgame", "idGame", GAME, "idUser", ME, "card", "{\"suit\":-1,\"number\":2,\"value\":0}", "suitCante", 0);
		AppHost.call("tutes/playgame", "idGame", GAME, "idUser", RIVAL, "card", "{\"suit\":-1,\"number\":10,\"value\":2}", "suitCante", 0);
		AppHost.call("tutes/playgame", "idGame", GAME, "idUser", RIVAL, "card", "{\"suit\":-1,\"number\":7,\"value\":0}", "suitCante", 0);
		open();
		play(screen, screen.arrayMyImages.get(shown(screen.arrayMyImages).indexOf("espadas4m1"))); // his 7 of swords takes the trick
		while (game(ME).getLong("turn") != RIVAL) // my card reached the server; the screen animates the trick and the draws
			Thread.sleep(10);
		// While my screen is still animating, the rival swaps the sample on the server, and the
		// broadcast below tells the screen about it. Its countRound is read from the server's game
		// for the round in progress.
		AppHost.call("tutes/putsamplecard", "idGame", GAME, "idUser", RIVAL);
		AppHost.app().sendBroadcast(new Intent("Notification").putExtra("message", "berta ha cambiado la muestra").putExtra("idUser", RIVAL)
				.putExtra("idGame", GAME).putExtra("type", 2).putExtra("countRound", game(ME).getInt("countRound")).putExtra("idMessage", 0L)
				.putExtra("suit", -3).putExtra("number", 2).putExtra("value", 0.0));
		// The test advances the main looper by hand, 10 ms at a time for at most 1000 steps, until
		// the rival's sample image appears.
		for (int i = 0; i < 1000 && !"basto2m1".equals(image(screen.sampleHeChange)); i++) // 10 s at most
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals(8, shown(screen.arrayMyImages).size()); // his card shows once my draw is over
		settle();
		assertEquals("basto2m1", image(screen.sampleHeChange));
		assertEquals(7, shown(screen.arrayHisImages).size());
	}

	@Test
	public void rivalLeavingBeforeTheFirstLoadIsShown() throws Exception {
		newGame(2, 2, 101);
		// The tutorial flag is set so that the screen opens into the game rather than leaving for
		// its tutorial.
		AppData.getInstance().tuteTutorial = true;
		screen = AppHost.openAsTheRivalLeaves(TuteActivity.class);
		settle();
		assertTrue(AppHost.dialogText().contains("berta ha abandonado la partida"));
	}

	@Test
	public void roundDialogLeadsToTheNextRound() throws Exception {
		newGame(2, 2, 101);
		// playRound finishes a round on the server before the screen opens, so the round dialog is
		// already showing once the screen has opened.
		playRound(2);
		open();
		Dialog round = ShadowDialog.getLatestDialog();
		assertEquals(game(ME).getJSONObject("tute").getJSONObject("myScores").getString("pointsThisRound"),
				((TextView) round.findViewById(R.id.tvMyPointsAlertDialogRoundTute)).getText().toString());
		// Before the tap, the server answers NO for the rival's confirmation, so the next round
		// has not started yet.
		assertEquals("NO", AppHost.call("games/confirmation", "idUser", RIVAL, "idGame", GAME).getString("response"));
		round.findViewById(R.id.bAceptarAlertDialogRoundTute).performClick();
		settle();
		assertEquals(8, shown(screen.arrayMyImages).size());
		assertEquals(8, shown(screen.arrayHisImages).size());
	}

	@Test
	public void lastRoundShowsTheResultAndRevengeCreatesAGame() throws Exception {
		// The game is worth a single point, so the one round played ends it before the screen
		// opens.
		newGame(2, 1, 101);
		playRound(2);
		open();
		assertEquals(3, game(ME).getInt("status"));
		ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogRoundTute).performClick();
		settle();
		AppHost.revenge(screen, screen.loadingView);
		assertEquals(2, game(4, RIVAL).getInt("type"));
	}

	@Test
	public void leavingEndsTheGameAndGoesToTheMenu() throws Exception {
		open(2);
		AppHost.leaveGame(screen, screen.loadingView);
	}

	/**
	 * Seed 101 gives the deal described in the class comment, and only then is the screen opened.
	 */
	private void open(int pointsForGame) throws Exception {
		newGame(2, pointsForGame, 101);
		open();
	}

	private void open() {
		// Marks the Tute tutorial as seen. A first opening with the flag unset leaves for the
		// tutorial, as TutorialsActivityTest shows for Escoba.
		AppData.getInstance().tuteTutorial = true;
		screen = AppHost.launch(TuteActivity.class, new Intent(AppHost.app(), TuteActivity.class).putExtra("idGame", GAME));
		settle();
	}

	private void settle() {
		// Hands loadingView to AppHost.settle and waits until isDoing is false.
		AppHost.settle(screen.loadingView, () -> !screen.isDoing);
	}
}
