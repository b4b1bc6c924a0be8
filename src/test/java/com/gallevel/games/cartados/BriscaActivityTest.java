/*
 * Plays the Brisca screen against berta. Each test builds a type 4 game on the game server through
 * AppHost.newGame with seed 37, opens BriscaActivity on it, and drives it with drags, taps and
 * dialog buttons. Berta moves by calling the server directly, then by the push that notifyMove
 * sends. The assertions compare the screen's image slots, named by their drawables, with the game
 * the server returns for ME. open() and settle() keep the order every test shares: build the game,
 * set briscaTutorial, launch, then wait until isDoing is false and the loading view is hidden.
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

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gallevel.games.cartados.models.CardModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The Brisca screen as its user plays it against a rival who plays through the server. With seed 37 my
 * hand is 11 and 5 of swords and 2 of clubs, the rival's 4 of swords, 10 of cups and 5 of clubs; the
 * sample is the 6 of clubs, so my 2 of clubs can take its place.
 */
@RunWith(RobolectricTestRunner.class)
public class BriscaActivityTest {

	/**
	 * Set by open() or by openAsTheRivalLeaves; settle() reads it, so it must be set before any
	 * settle.
	 */
	private BriscaActivity screen;

	@Test
	public void openShowsHandSampleAndRivalBacks() throws Exception {
		open(2);
		// shown skips hidden slots and images whose names start with "fondo", so this lists my
		// three dealt cards in slot order.
		assertEquals(Arrays.asList("espadas11m1", "espadas5m1", "basto2m1"), shown(screen.arrayMyImages));
		assertEquals("basto6m1", screen.sampleImage.name);
		assertEquals(View.VISIBLE, screen.sampleImage.getVisibility());
		assertEquals(Arrays.asList("reverso1m1", "reverso1m1", "reverso1m1"), shown(screen.arrayHisImages));
		assertEquals("turno_on", image(screen.imageMyTurn));
	}

	@Test
	public void playedCardGoesToTheTableAndTheTurnPasses() throws Exception {
		open(2);
		// play drags the first card, the 11 of swords, onto imagenCartaTirada1, 2 px inside its
		// top left.
		play(screen, screen.arrayMyImages.get(0));
		settle();
		assertEquals("espadas11m1", image(screen.tableCard1));
		assertEquals(Arrays.asList("espadas5m1", "basto2m1"), shown(screen.arrayMyImages));
		assertEquals("turno_on", image(screen.imageHisTurn));
		assertEquals(RIVAL, game(ME).getLong("turn"));
	}

	@Test
	public void rivalAnswerGivesTheTrickToItsWinnerAndBothDraw() throws Exception {
		open(2);
		play(screen, screen.arrayMyImages.get(0));
		settle();
		// Berta plays straight through the server, as her device would; the screen is told by the
		// push that notifyMove sends next.
		AppHost.call("briscas/playgame", "idGame", GAME, "idUser", RIVAL, "card", "{\"suit\":-2,\"number\":10,\"value\":2}");
		notifyMove(4);
		settle();
		// my 11 of swords beats his 10 of cups: I win the trick (3 + 2 points) and draw first
		JSONObject g = game(ME);
		assertEquals(3, shown(screen.arrayMyImages).size());
		assertTrue(shown(screen.arrayMyImages).contains(CardModel.createFromJSONObject(g.getJSONObject("brisca").getJSONObject("stolenCard")).nameImage()));
		assertEquals(3, shown(screen.arrayHisImages).size());
		assertEquals(View.INVISIBLE, screen.tableCard2.getVisibility());
		assertEquals("turno_on", image(screen.imageMyTurn));
		assertEquals(5, g.getJSONObject("brisca").getJSONObject("myScores").getInt("pointsThisRound"));
	}

	@Test
	public void sampleCardIsPlacedAndTakenBack() throws Exception {
		open(2);
		// Index 2 is the 2 of clubs; letting it go on the deck's image asks, through an OK/cancel
		// dialog, to put it in place of the sample.
		drag(screen.arrayMyImages.get(2), screen.getImageBaraja());
		ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogOkCancel).performClick();
		// This waits on sampleIChange rather than on isDoing, because isDoing is checked
		// separately below.
		AppHost.settle(screen.loadingView, () -> screen.sampleIChange.getVisibility() == View.VISIBLE);
		assertEquals("basto2m1", image(screen.sampleIChange));
		assertEquals(Arrays.asList("espadas11m1", "espadas5m1"), shown(screen.arrayMyImages));
		// The server records the placement as sampleCardAction 1; after buttonReturn it goes back
		// to 0.
		assertEquals(1, game(ME).getJSONObject("brisca").getInt("sampleCardAction"));
		assertFalse(screen.isDoing); // the rival's moves are shown again
		screen.findViewById(R.id.buttonReturn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogOkCancel).performClick();
		settle();
		assertEquals(View.INVISIBLE, screen.stopView.getVisibility());
		assertEquals(View.INVISIBLE, screen.sampleIChange.getVisibility());
		assertEquals(Arrays.asList("espadas11m1", "espadas5m1", "basto2m1"), shown(screen.arrayMyImages));
		assertEquals(0, game(ME).getJSONObject("brisca").getInt("sampleCardAction"));
	}

	@Test
	public void cardLetGoLowOnTheTableIsPlayed() throws Exception {
		open(2);
		View card = screen.arrayMyImages.get(0);
		int[] ghost = new int[2]; // the table's bottom right, never shown
		screen.tableFantasma.getLocationOnScreen(ghost);
		// letGo holds the card by its middle, so with the ghost's top left at (gx, gy) and height
		// H the screen sees the card's top left at (gx, gy + H - 10). That point is just inside
		// the table's lower edge, so the card is played.
		AppHost.letGo(card, ghost[0], ghost[1] + screen.tableFantasma.getHeight() - 10);
		settle();
		assertEquals("espadas11m1", image(screen.tableCard1));
	}

	@Test
	public void cardLetGoRightOnTheNextCardsPlaceGoesAfterIt() throws Exception {
		open(2);
		View first = screen.arrayMyImages.get(0);
		int[] at = new int[2];
		screen.arrayMyImages.get(1).getLocationOnScreen(at);
		// A drop on another card of my hand reorders the hand instead of playing: the 11 moves
		// after the 5, giving 5, 11, 2.
		AppHost.letGo(first, at[0], at[1]);
		settle();
		assertEquals(Arrays.asList("espadas5m1", "espadas11m1", "basto2m1"), shown(screen.arrayMyImages));
		assertFalse(screen.activeTouch); // another card can be picked up
	}

	@Test
	public void rivalLeavingBeforeTheFirstLoadIsShown() throws Exception {
		// The game is made here instead of through open(), because openAsTheRivalLeaves must
		// launch the screen itself while the server holds its first request.
		newGame(4, 2, 37);
		AppData.getInstance().briscaTutorial = true;
		screen = AppHost.openAsTheRivalLeaves(BriscaActivity.class);
		settle();
		assertTrue(AppHost.dialogText().contains("berta ha abandonado la partida"));
	}

	@Test
	public void infoDialogShowsTheScores() throws Exception {
		open(2);
		screen.findViewById(R.id.btnInfo).performClick();
		// texts joins each view's shownText as "[text] ": the game's 2 points, berta's nick, then
		// my points and hers, both 0 at the start.
		assertEquals("[2] [berta] [0] [0] ", texts(ShadowDialog.getLatestDialog(), R.id.tvPointsInfoBrisca, R.id.tvHisNickAlertDialogInfoBrisca,
				R.id.tvMyPointsAlertDialogInfoBrisca, R.id.tvHisPointsAlertDialogInfoBrisca));
	}

	@Test
	public void roundDialogLeadsToTheNextRound() throws Exception {
		newGame(4, 2, 37);
		// The whole first round is played through the server before the screen opens, so the
		// screen opens on a finished round and shows the round dialog.
		playRound(4);
		open();
		JSONObject mine = game(ME).getJSONObject("brisca").getJSONObject("myScores");
		Dialog round = ShadowDialog.getLatestDialog();
		assertEquals(mine.getString("pointsThisRound"), ((TextView) round.findViewById(R.id.tvMyPointsAlertDialogRoundBrisca)).getText().toString());
		// this::settle is passed so that each of nextRound's waits also ends only once isDoing is
		// false.
		AppHost.nextRound(screen, round.findViewById(R.id.bAceptarAlertDialogRoundBrisca), this::settle, 4);
		assertEquals(3, shown(screen.arrayMyImages).size());
		assertEquals(3, shown(screen.arrayHisImages).size());
	}

	@Test
	public void lastRoundShowsTheResultAndRevengeCreatesAGame() throws Exception {
		// With one point per game, the first round ends the game; the server reports status 3
		// before the screen does anything.
		newGame(4, 1, 37);
		playRound(4);
		open();
		assertEquals(3, game(ME).getInt("status"));
		ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogRoundBrisca).performClick();
		settle();
		AppHost.revenge(screen, screen.loadingView);
		// The revenge game takes the server's next id after GAME, 4, and berta sees it with status
		// 1.
		assertEquals(1, game(4, RIVAL).getInt("status"));
	}

	@Test
	public void leavingEndsTheGameAndGoesToTheMenu() throws Exception {
		open(2);
		AppHost.leaveGame(screen, screen.loadingView);
	}

	private void open(int pointsForGame) throws Exception {
		newGame(4, pointsForGame, 37);
		open();
	}

	private void open() {
		AppData.getInstance().briscaTutorial = true;
		screen = AppHost.launch(BriscaActivity.class, new Intent(AppHost.app(), BriscaActivity.class).putExtra("idGame", GAME));
		settle();
	}

	/** Lets requests and animations run until the screen waits for its user. */
	private void settle() {
		// AppHost.settle advances the app's clock a second per step, so the screen's delayed moves
		// run; isDoing false means the screen waits for me again.
		AppHost.settle(screen.loadingView, () -> !screen.isDoing);
	}

	private static String texts(Dialog dialog, int... ids) {
		StringBuilder text = new StringBuilder();
		for (int id : ids)
			text.append(AppHost.shownText(dialog.findViewById(id)));
		return text.toString();
	}
}
