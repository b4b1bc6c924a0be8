package com.gallevel.games.cartados;

import static com.gallevel.games.cartados.EscobaActivityTest.image;
import static com.gallevel.games.cartados.EscobaActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gallevel.games.cartados.models.CardModel;
import com.gallevel.games.cartados.models.UserModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/**
 * The Brisca screen as its user plays it against a rival who plays through the server. With seed 37 my
 * hand is 11 and 5 of swords and 2 of clubs, the rival's 4 of swords, 10 of cups and 5 of clubs; the
 * sample is the 6 of clubs, so my 2 of clubs can take its place.
 */
@RunWith(RobolectricTestRunner.class)
public class BriscaActivityTest {

	static final long ME = 1, RIVAL = 2, GAME = 3;
	private BriscaActivity screen;

	/** Ana (the app's user) and Berta, a game of the type dealt with the seed, Ana to play. */
	static void newGame(int type, int pointsForGame, long seed) throws Exception {
		AppHost.startServer();
		JSONObject me = AppHost.call("users/create", "nick", "ana", "pwd", "1", "email", "ana@x.es", "uri", "");
		AppHost.call("users/create", "nick", "berta", "pwd", "1", "email", "berta@x.es", "uri", "");
		AppHost.call("games/create", "idUser1", ME, "idUser2", RIVAL, "type", type, "pointsForGame", pointsForGame, "express", false);
		GameServer.random = new Random(seed);
		AppHost.call("games/confirm", "idUser", RIVAL, "idGame", GAME);
		AppData.getInstance().user = UserModel.createFromJSONObject(me.getJSONObject("user"));
		AppData.getInstance().briscaTutorial = true;
		AppData.getInstance().tuteTutorial = true;
	}

	@Test
	public void openShowsHandSampleAndRivalBacks() throws Exception {
		open(2);
		assertEquals(Arrays.asList("espadas11m1", "espadas5m1", "basto2m1"), shown(screen.arrayMyImages));
		assertEquals("basto6m1", screen.sampleImage.name);
		assertEquals(View.VISIBLE, screen.sampleImage.getVisibility());
		assertEquals(Arrays.asList("reverso1m1", "reverso1m1", "reverso1m1"), shown(screen.arrayHisImages));
		assertEquals("turno_on", image(screen.imageMyTurn));
	}

	@Test
	public void playedCardGoesToTheTableAndTheTurnPasses() throws Exception {
		open(2);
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
		drag(screen.arrayMyImages.get(2), screen.getImageBaraja(), true);
		ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogOkCancel).performClick();
		until(() -> screen.sampleIChange.getVisibility() == View.VISIBLE);
		assertEquals("basto2m1", image(screen.sampleIChange));
		assertEquals(Arrays.asList("espadas11m1", "espadas5m1"), shown(screen.arrayMyImages));
		assertEquals(1, game(ME).getJSONObject("brisca").getInt("sampleCardAction"));
		screen.findViewById(R.id.buttonReturn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogOkCancel).performClick();
		settle();
		assertEquals(View.INVISIBLE, screen.sampleIChange.getVisibility());
		assertEquals(Arrays.asList("espadas11m1", "espadas5m1", "basto2m1"), shown(screen.arrayMyImages));
		assertEquals(0, game(ME).getJSONObject("brisca").getInt("sampleCardAction"));
	}

	@Test
	public void infoDialogShowsTheScores() throws Exception {
		open(2);
		screen.findViewById(R.id.btnInfo).performClick();
		assertEquals("[2] [berta] [0] [0] ", texts(ShadowDialog.getLatestDialog(), R.id.tvPointsInfoBrisca, R.id.tvHisNickAlertDialogInfoBrisca,
				R.id.tvMyPointsAlertDialogInfoBrisca, R.id.tvHisPointsAlertDialogInfoBrisca));
	}

	@Test
	public void roundDialogLeadsToTheNextRound() throws Exception {
		newGame(4, 2, 37);
		playRound(4);
		open();
		JSONObject mine = game(ME).getJSONObject("brisca").getJSONObject("myScores");
		Dialog round = ShadowDialog.getLatestDialog();
		assertEquals(mine.getString("pointsThisRound"), ((TextView) round.findViewById(R.id.tvMyPointsAlertDialogRoundBrisca)).getText().toString());
		round.findViewById(R.id.bAceptarAlertDialogRoundBrisca).performClick();
		settle();
		assertTrue(AppHost.shownText(screen.findViewById(R.id.llAlert)).contains("Esperando que el rival"));
		assertEquals("YES", AppHost.call("games/confirmation", "idUser", RIVAL, "idGame", GAME).getString("response"));
		notifyMove(4);
		settle();
		assertEquals(3, shown(screen.arrayMyImages).size());
		assertEquals(3, shown(screen.arrayHisImages).size());
	}

	@Test
	public void lastRoundShowsTheResultAndRevengeCreatesAGame() throws Exception {
		newGame(4, 1, 37);
		playRound(4);
		open();
		assertEquals(3, game(ME).getInt("status"));
		ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogRoundBrisca).performClick();
		settle();
		assertTrue(AppHost.shownText(screen.findViewById(R.id.llAlertRevenge)).contains("la partida"));
		screen.findViewById(R.id.bAlertDialog_revenge).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogOkCancel).performClick();
		until(() -> AppHost.dialogText().contains("Partida creada con éxito"));
		assertEquals(1, AppHost.call("games/getone", "idGame", 4, "idUser", RIVAL).getJSONObject("game").getInt("status"));
	}

	@Test
	public void leavingEndsTheGameAndGoesToTheMenu() throws Exception {
		open(2);
		screen.findViewById(R.id.navbar_btn_leave).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogOkCancel).performClick();
		until(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
		assertEquals(MenuActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(4, game(ME).getInt("status"));
	}

	private void open(int pointsForGame) throws Exception {
		newGame(4, pointsForGame, 37);
		open();
	}

	private void open() {
		screen = AppHost.launch(BriscaActivity.class, new Intent(AppHost.app(), BriscaActivity.class).putExtra("idGame", GAME));
		settle();
	}

	/** Lets requests and animations run until the screen waits for its user. */
	private void settle() {
		until(() -> !screen.isDoing);
	}

	/** Lets requests and animations run until the condition holds and no request is pending. */
	private void until(BooleanSupplier condition) {
		assertTrue(AppHost.waitFor(() -> {
			AppHost.pass(1);
			return condition.getAsBoolean() && screen.loadingView.getVisibility() != View.VISIBLE;
		}));
	}

	/** Drags my card onto the table. */
	static void play(android.app.Activity screen, View card) {
		drag(card, screen.findViewById(R.id.imagenCartaTirada1), false);
	}

	/**
	 * Drags a card of my hand and lets it go on the target. The screens compare the finger, less half
	 * a card, with the deck's place on the screen and with the table cards' place in their layout.
	 */
	static void drag(View card, View target, boolean onScreen) {
		int[] at = {target.getLeft(), target.getTop()};
		if (onScreen)
			target.getLocationOnScreen(at);
		float w = card.getWidth() / 2f, h = card.getHeight() / 2f;
		card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w, h, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 2 + w, at[1] + 2 + h, 0));
	}

	static String texts(Dialog dialog, int... ids) {
		StringBuilder text = new StringBuilder();
		for (int id : ids)
			text.append(AppHost.shownText(dialog.findViewById(id)));
		return text.toString();
	}

	/** The rival's move reaches the app as GCMIntentService passes a push on to the screen on top. */
	static void notifyMove(int type) {
		Intent push = new Intent("Notification").putExtra("message", "berta ha jugado").putExtra("idUser", RIVAL)
				.putExtra("idGame", GAME).putExtra("type", type).putExtra("countRound", 1000).putExtra("idMessage", 0L);
		AppHost.app().sendBroadcast(push);
	}

	static JSONObject game(long viewer) throws Exception {
		return AppHost.call("games/getone", "idGame", GAME, "idUser", viewer).getJSONObject("game");
	}

	/** Both players play the round out through the server, each his first card. */
	static void playRound(int type) throws Exception {
		for (JSONObject g = game(ME); g.getJSONArray("myHand").length() + g.getInt("opponentHandSize") > 0; g = game(ME)) {
			long turn = g.getLong("turn");
			JSONArray hand = game(turn).getJSONArray("myHand");
			AppHost.call(type == 4 ? "briscas/playgame" : "tutes/playgame", "idGame", GAME, "idUser", turn, "card", hand.get(0));
		}
	}
}
