/*
 * Robolectric tests of the main menu against a local game server started by AppHost. Each setUp
 * creates three users and makes the first one the logged-in user. Tests then build games through
 * server calls, launch the menu with open() and read the game list back through headers(), rows()
 * and nicks(), which walk the section views inside listGames. The field screen holds the latest
 * launched menu, so open() must run before any helper that reads views. Other tests follow the
 * menu's buttons, notifications and dialogs to the activity they start or to the server state they
 * change.
 */
package com.gallevel.games.cartados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallevel.games.cartados.adapters.GameMenuView;
import com.gallevel.games.cartados.models.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main menu of ana (1), with berta (2) and carla (3) as rivals; games get ids from 4.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	/**
	 * These ids follow the order of the users/create calls in setUp.
	 */
	private static final long ME = 1, BERTA = 2, CARLA = 3;
	/**
	 * Menu started by the latest open(); every view helper below reads from it.
	 */
	private MenuActivity screen;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		AppHost.call("users/create", "nick", "ana", "pwd", "1", "email", "ana@x.es", "uri", "");
		AppHost.call("users/create", "nick", "berta", "pwd", "1", "email", "berta@x.es", "uri", "");
		AppHost.call("users/create", "nick", "carla", "pwd", "1", "email", "carla@x.es", "uri", "");
		// The menu reads the logged-in user from AppData, so it is filled from the server's copy
		// of user 1.
		AppData.getInstance().user = UserModel.createFromJSONObject(AppHost.call("users/getone", "idUser", ME).getJSONObject("user"));
		// Cleared so that the first press of the express button opens the tutorial, as
		// expressOnFirstTimeOpensItsTutorial expects.
		AppData.getInstance().expressTutorial = false;
	}

	@Test
	public void gamesInSectionsAndGameOpensByType() throws Exception {
		create(BERTA, ME, 1); // 4: berta's invitation
		create(ME, CARLA, 2); // 5: my turn
		// Once carla confirms, game 5 becomes active with ana to play, which puts it under TU
		// TURNO.
		AppHost.call("games/confirm", "idUser", CARLA, "idGame", 5);
		create(CARLA, ME, 4); // 6: carla's turn
		AppHost.call("games/confirm", "idUser", ME, "idGame", 6);
		create(BERTA, ME, 3); // 7: abandoned
		AppHost.call("games/confirm", "idUser", ME, "idGame", 7);
		// berta leaving game 7 after it was confirmed puts it among the finished games, listed
		// last.
		AppHost.call("games/leave", "idUser", BERTA, "idGame", 7);
		open();
		// The list fills in after the server answers, so this waits until all four sections are
		// built.
		assertTrue(AppHost.waitFor(() -> headers().size() == 4));
		assertEquals(Arrays.asList("PARTIDAS POR ACEPTAR", "TU TURNO", "TURNO DEL RIVAL", "PARTIDAS ACABADAS"), headers());
		// An invitation row shows "Jugar con" before the rival's nick, while the other rows show
		// only the nick; the order follows the sections above.
		assertEquals(Arrays.asList("Jugar con berta", "carla", "carla", "berta"), nicks());
		// Row 1 is game 5, a type 2 game where it is ana's turn; tapping it must start
		// TuteActivity with that game's id.
		rows().get(1).findViewById(R.id.buttonCenterIn).performClick();
		Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(TuteActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(5, next.getLongExtra("idGame", 0));
	}

	@Test
	public void acceptingAnInvitationStartsTheGame() throws Exception {
		create(BERTA, ME, 1);
		open();
		tapInvitation(R.id.bAceptarAlertDialogDecline);
		assertTrue(AppHost.waitFor(() -> headers().equals(Arrays.asList("TURNO DEL RIVAL"))));
		// Accepting moves game 4 to status 2 on the server, as ana sees it.
		assertEquals(2, AppHost.game(4, ME).getInt("status"));
	}

	@Test
	public void decliningAnInvitationDropsIt() throws Exception {
		create(BERTA, ME, 1);
		open();
		tapInvitation(R.id.bRechazarAlertDialogDecline);
		assertTrue(AppHost.waitFor(() -> AppHost.shownText(list()).isEmpty()));
		// The declined game is gone from berta's list on the server too, not only from the menu.
		assertEquals(0, AppHost.call("games/getall", "idUser", BERTA).getJSONArray("games").length());
	}

	@Test
	public void deleteClearsFinishedGames() throws Exception {
		create(ME, BERTA, 1);
		AppHost.call("games/confirm", "idUser", BERTA, "idGame", 4);
		AppHost.call("games/leave", "idUser", BERTA, "idGame", 4);
		open();
		assertTrue(AppHost.waitFor(() -> headers().equals(Arrays.asList("PARTIDAS ACABADAS"))));
		// The delete button is looked up inside the list view, so it belongs to the list's section
		// views.
		list().findViewById(R.id.bDeleteGames).performClick();
		assertTrue(AppHost.waitFor(() -> headers().isEmpty()));
		assertEquals(0, AppHost.call("games/getall", "idUser", ME).getJSONArray("games").length());
	}

	@Test
	public void expressOnFirstTimeOpensItsTutorial() throws Exception {
		open();
		screen.findViewById(R.id.bExpress).performClick();
		// The menu finishes itself after starting the tutorial.
		assertTrue(AppHost.waitFor(() -> screen.isFinishing()));
		Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
		// Tutorial type 6 is the one the express button asks for.
		assertEquals(6, next.getIntExtra("type", 0));
		// Even while the tutorial is pending, the press switches express on for ana on the server.
		assertTrue(AppHost.call("users/getexpress", "idUser", ME).getJSONObject("user").getBoolean("express"));
	}

	@Test
	public void expressGoesOff() throws Exception {
		AppHost.call("users/setexpress", "idUser", ME, "express", true);
		open();
		// The button label shows the server's express value once the menu has loaded it.
		assertTrue(AppHost.waitFor(() -> expressText().equals("EXPRESS: SÍ")));
		screen.findViewById(R.id.bExpress).performClick();
		assertTrue(AppHost.waitFor(() -> expressText().equals("EXPRESS: NO")));
		assertFalse(AppHost.call("users/getexpress", "idUser", ME).getJSONObject("user").getBoolean("express"));
	}

	@Test
	public void everyScreenIsReachedAndReturns() throws Exception {
		int[] buttons = { R.id.bNewGame, R.id.bRanking, R.id.bProfile, R.id.bSettings, R.id.bTutorials, R.id.bShop,
				R.id.bContact, R.id.bNews };
		Class<?>[] screens = { NewGameActivity.class, RankingActivity.class, ProfileActivity.class, SettingsActivity.class,
				TutorialsActivity.class, ShopActivity.class, ContactActivity.class, NewsActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// A new menu is launched on each pass, because the previous one was left for another
			// screen.
			open();
			screen.findViewById(buttons[i]).performClick();
			// AppHost.follow() gives the activity that the click started.
			android.app.Activity other = AppHost.follow();
			assertEquals(screens[i], other.getClass());
			other.findViewById(R.id.navbar_btn_right).performClick();
			Intent back = shadowOf(AppHost.app()).getNextStartedActivity();
			// The screen's class name is the assertion message, so a failure names the button that
			// failed.
			assertEquals(screens[i].getName(), MenuActivity.class.getName(), back.getComponent().getClassName());
			// Going back to the menu sets sliding_bar in the intent.
			assertTrue(back.getBooleanExtra("sliding_bar", false));
		}
	}

	@Test
	public void notificationMarksChatOrReloads() throws Exception {
		create(ME, CARLA, 2);
		AppHost.call("games/confirm", "idUser", CARLA, "idGame", 4);
		open();
		assertTrue(AppHost.waitFor(() -> nicks().equals(Arrays.asList("carla"))));
		// A type -1 notification for game 4 only shows the chat icon on that row.
		AppHost.app().sendBroadcast(new Intent("Notification").putExtra("type", -1).putExtra("idGame", 4L));
		assertTrue(AppHost.waitFor(() -> rows().get(0).findViewById(R.id.imageChat).getVisibility() == View.VISIBLE));
		create(BERTA, ME, 1);
		// Type 1, for the new invitation 5, makes the menu reload its list, so the invitation
		// shows up first.
		AppHost.app().sendBroadcast(new Intent("Notification").putExtra("type", 1).putExtra("idGame", 5L));
		assertTrue(AppHost.waitFor(() -> nicks().equals(Arrays.asList("Jugar con berta", "carla"))));
	}

	@Test
	public void withoutUserGoesToLogin() throws Exception {
		AppData.getInstance().user = null;
		// Launched directly rather than through open(): the only check is which activity it
		// starts.
		AppHost.launch(MenuActivity.class, new Intent(AppHost.app(), MenuActivity.class));
		assertEquals(LoginActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
	}

	private void create(long from, long to, int type) throws Exception {
		// Creates a game from one user to the other at one point per game, not express; the second
		// user still has to confirm it before it is active.
		AppHost.call("games/create", "idUser1", from, "idUser2", to, "type", type, "pointsForGame", 1, "express", false);
	}

	private void open() {
		screen = AppHost.launch(MenuActivity.class, new Intent(AppHost.app(), MenuActivity.class));
		// The hidden loading view marks the end of the menu's first load.
		assertTrue(AppHost.waitFor(() -> screen.findViewById(R.id.loadingView).getVisibility() != View.VISIBLE));
	}

	/** Taps the first game, an invitation, then a button of the dialog. */
	private void tapInvitation(int button) {
		assertTrue(AppHost.waitFor(() -> !rows().isEmpty()));
		rows().get(0).findViewById(R.id.buttonCenterIn).performClick();
		// The dialog must be berta's invitation before one of its buttons is tapped.
		assertTrue(AppHost.dialogText().contains("berta te invita"));
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	private ViewGroup list() {
		return (ViewGroup) screen.findViewById(R.id.listGames);
	}

	private String expressText() {
		return ((TextView) screen.findViewById(R.id.bExpress)).getText().toString();
	}

	private List<String> headers() {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list().getChildCount(); i++)
			texts.add(((TextView) list().getChildAt(i).findViewById(R.id.tvType)).getText().toString());
		return texts;
	}

	/**
	 * Flattens the game rows of every section in section order, so an index in the tests counts
	 * across sections.
	 */
	private List<GameMenuView> rows() {
		List<GameMenuView> rows = new ArrayList<GameMenuView>();
		for (int i = 0; i < list().getChildCount(); i++) {
			ViewGroup games = (ViewGroup) list().getChildAt(i).findViewById(R.id.llGamesMenu);
			for (int j = 0; j < games.getChildCount(); j++)
				rows.add((GameMenuView) games.getChildAt(j));
		}
		return rows;
	}

	private List<String> nicks() {
		List<String> nicks = new ArrayList<String>();
		// tvLogin holds the text compared by the tests, such as "Jugar con berta" or "carla".
		for (GameMenuView row : rows())
			nicks.add(((TextView) row.findViewById(R.id.tvLogin)).getText().toString());
		return nicks;
	}
}
