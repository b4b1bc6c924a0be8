package com.gallevel.games.cartados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.BillingStandIn;
import com.gallevel.games.cartados.models.UserModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/**
 * The app's host under Robolectric, as the platform would act: starts the game server's stand-in at the
 * address of the app's setting, launches activities, runs the services and screens the app starts, and
 * lets the main looper run while background requests finish; and the steps that the game screens' tests
 * share (a game against berta, her moves through the server, the cards a screen shows).
 */
public class AppHost {

	/** The ids that newGame gives: ana (the app's user), berta (her rival) and their game. */
	public static final long ME = 1, RIVAL = 2, GAME = 3;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts (or reuses) the game server's stand-in on the port of the app's server_host setting, empty, and
	 * drops what an earlier test left in AppData, as a first start of the app on a new device.
	 */
	public static void startServer() throws ReflectiveOperationException {
		GameServer.start(Uri.parse(app().getString(R.string.server_host)).getPort());
		GameServer.reset();
		freshAppData();
	}

	/** Opens the launcher activity that the manifest names, as the home screen would. */
	@SuppressWarnings("unchecked")
	public static Activity launchApp() throws ClassNotFoundException {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		ResolveInfo launcher = app().getPackageManager().queryIntentActivities(main, 0).get(0);
		return launch((Class<? extends Activity>) Class.forName(launcher.activityInfo.name), main);
	}

	/** The store's billing service answers the app's bind with this binder, as the platform would hand it over. */
	public static void installStore(BillingStandIn store) {
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", BillingStandIn.class.getName()), store);
	}

	/** A request to the game server's stand-in as another device would make it (e.g. the rival's): path "group/action", then name, value, ... */
	public static JSONObject call(String path, Object... params) throws Exception {
		StringBuilder url = new StringBuilder(app().getString(R.string.server_host)).append(path);
		for (int i = 0; i < params.length; i += 2)
			url.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
		try (InputStream in = c.getResponseCode() < 300 ? c.getInputStream() : c.getErrorStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Lets the main looper and background requests run until the condition holds (30 s at most). */
	public static boolean waitFor(BooleanSupplier condition) {
		return waitFor(30000, condition);
	}

	public static boolean waitFor(long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Lets the app's clock run on, so that its delayed tasks run. */
	public static void pass(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	public static <T extends Activity> T launch(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Starts the activity that the app asked for last, as the platform would. */
	@SuppressWarnings("unchecked")
	public static Activity follow() throws ClassNotFoundException {
		Intent next = shadowOf(app()).getNextStartedActivity();
		if (next == null)
			return null;
		return launch((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
	}

	/** Leaves the screen as the platform does once it finished, then starts the screen that the app asked for last (null: none). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> next(ActivityController<?> screen) throws ClassNotFoundException {
		if (screen.get().isFinishing())
			screen.pause().stop().destroy();
		Intent next = shadowOf(app()).getNextStartedActivity();
		if (next == null)
			return null;
		return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
	}

	/** Runs the next service that the app (or a stand-in on its behalf) started, as the platform would. */
	@SuppressWarnings("unchecked")
	public static Service runNextService() throws ClassNotFoundException {
		Intent next = shadowOf(app()).getNextStartedService();
		if (next == null)
			return null;
		return Robolectric.buildService((Class<? extends Service>) Class.forName(next.getComponent().getClassName()), next)
				.create().startCommand(0, 1).get();
	}

	/** The words a person sees on a screen: every shown text, in layout order. */
	public static String shownText(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		StringBuilder text = new StringBuilder();
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence shown = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (shown != null && shown.length() > 0)
				text.append('[').append(shown).append("] ");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text.append(shownText(((ViewGroup) view).getChildAt(i)));
		return text.toString();
	}

	/** The words of the dialog shown last. */
	public static String dialogText() {
		return shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** Drops the AppData singleton, so that the next getInstance() loads the saved data as a new start of the app would. */
	public static AppData freshAppData() throws ReflectiveOperationException {
		Field instance = AppData.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, null);
		return AppData.getInstance();
	}

	/** Ana (the app's user, logged in) and Berta, a game of the type between them that Berta accepted, dealt with the seed. */
	public static void newGame(int type, int pointsForGame, long seed) throws Exception {
		startServer();
		JSONObject me = call("users/create", "nick", "ana", "pwd", "1", "email", "ana@x.es", "uri", "");
		call("users/create", "nick", "berta", "pwd", "1", "email", "berta@x.es", "uri", "");
		call("games/create", "idUser1", ME, "idUser2", RIVAL, "type", type, "pointsForGame", pointsForGame, "express", false);
		GameServer.random = new Random(seed);
		call("games/confirm", "idUser", RIVAL, "idGame", GAME);
		AppData.getInstance().user = UserModel.createFromJSONObject(me.getJSONObject("user"));
	}

	/** The game of newGame as the viewer's device gets it. */
	public static JSONObject game(long viewer) throws Exception {
		return game(GAME, viewer);
	}

	public static JSONObject game(long idGame, long viewer) throws Exception {
		return call("games/getone", "idGame", idGame, "idUser", viewer).getJSONObject("game");
	}

	/** The rival's move reaches the app as GCMIntentService passes a push on to the screen on top. */
	public static void notifyMove(int type) {
		Intent push = new Intent("Notification").putExtra("message", "berta ha jugado").putExtra("idUser", RIVAL)
				.putExtra("idGame", GAME).putExtra("type", type).putExtra("countRound", 1000).putExtra("idMessage", 0L);
		app().sendBroadcast(push);
	}

	/** Both players play the Brisca (type 4) or Tute (2) round out through the server, each his first card. */
	public static void playRound(int type) throws Exception {
		for (JSONObject g = game(ME); g.getJSONArray("myHand").length() + g.getInt("opponentHandSize") > 0; g = game(ME)) {
			long turn = g.getLong("turn");
			JSONArray hand = game(turn).getJSONArray("myHand");
			call(type == 4 ? "briscas/playgame" : "tutes/playgame", "idGame", GAME, "idUser", turn, "card", hand.get(0));
		}
	}

	/** A one-round Brisca game between a (creator) and b, played out through the server: each plays his first card. */
	public static void playBrisca(long a, long b) throws Exception {
		call("games/create", "idUser1", a, "idUser2", b, "type", 4, "pointsForGame", 1, "express", false);
		long game = call("games/getall", "idUser", a).getJSONArray("games").getJSONObject(0).getLong("idGame");
		call("games/confirm", "idUser", b, "idGame", game);
		for (JSONObject g = game(game, a); g.getInt("status") == 2; g = game(game, a)) {
			JSONArray hand = game(game, g.getLong("turn")).getJSONArray("myHand");
			if (hand.length() == 0) { // a drawn round: both confirm, the next is dealt
				call("games/confirmation", "idUser", a, "idGame", game);
				call("games/confirmation", "idUser", b, "idGame", game);
			} else
				call("briscas/playgame", "idGame", game, "idUser", g.getLong("turn"), "card", hand.get(0));
		}
	}

	/** Accepts the round's dialog by its button; the screen waits for the rival, who confirms, and his push brings the next round. */
	public static void nextRound(Activity screen, View accept, Runnable settle, int type) throws Exception {
		accept.performClick();
		settle.run();
		assertTrue(shownText(screen.findViewById(R.id.llAlert)).contains("Esperando que el rival"));
		assertEquals("YES", call("games/confirmation", "idUser", RIVAL, "idGame", GAME).getString("response"));
		notifyMove(type);
		settle.run();
	}

	/** Leaves the game from its navbar, as its user would: the menu opens and the server has the game abandoned and counted. */
	public static void leaveGame(Activity screen, View loading) throws Exception {
		screen.findViewById(R.id.navbar_btn_leave).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogOkCancel).performClick();
		settle(loading, () -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(MenuActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		JSONObject left = game(ME);
		assertEquals(4, left.getInt("status"));
		int type = left.getInt("type"); // a defeat for me and a win for the rival, in the game's type
		assertEquals(1, call("users/getone", "idUser", ME).getJSONObject("user").getJSONArray("scores").getJSONObject(type).getInt("lost"));
		assertEquals(1, left.getJSONObject("opponent").getJSONArray("scores").getJSONObject(type).getInt("wins"));
	}

	/** Asks for revenge from the final result, as its user would, until the new game is created. */
	public static void revenge(Activity screen, View loading) {
		assertTrue(shownText(screen.findViewById(R.id.llAlertRevenge)).contains("la partida"));
		screen.findViewById(R.id.bAlertDialog_revenge).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogOkCancel).performClick();
		settle(loading, () -> dialogText().contains("Partida creada con éxito"));
	}

	/** Lets requests and the app's clock run, a second a step, until the condition holds and the game screen's loading view is hidden. */
	public static void settle(View loading, BooleanSupplier condition) {
		assertTrue(waitFor(() -> {
			pass(1);
			return condition.getAsBoolean() && loading.getVisibility() != View.VISIBLE;
		}));
	}

	/** Lets the clock run in steps of a millisecond until the condition holds (the screen's own delays are 300 ms). */
	public static boolean until(BooleanSupplier condition) {
		return waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
			return condition.getAsBoolean();
		});
	}

	/** The card images the slots show, in order. */
	public static List<String> shown(List<? extends ImageView> slots) {
		List<String> names = new ArrayList<String>();
		for (ImageView v : slots) {
			String name = image(v);
			if (v.getVisibility() == View.VISIBLE && name != null && !name.startsWith("fondo"))
				names.add(name);
		}
		return names;
	}

	/** The name of the drawable the view shows (null: none). */
	public static String image(ImageView v) {
		int id = v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
		return id <= 0 ? null : v.getResources().getResourceEntryName(id);
	}

	/** Taps the shown card among the slots. */
	public static void tap(List<? extends ImageView> slots, String card) {
		for (ImageView v : slots)
			if (v.getVisibility() == View.VISIBLE && card.equals(image(v))) {
				v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
				v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
				return;
			}
		throw new AssertionError(card + " not shown");
	}

	/** Drags my card onto the table. */
	public static void play(Activity screen, View card) {
		drag(card, screen.findViewById(R.id.imagenCartaTirada1));
	}

	/** Drags a card of my hand and lets it go on the target. */
	public static void drag(View card, View target) {
		int[] at = new int[2];
		target.getLocationOnScreen(at);
		letGo(card, at[0] + 2, at[1] + 2);
	}

	/**
	 * Picks a card of my hand up by its middle and lets it go with its top left at (x, y) on the screen: the
	 * screens compare the finger, less half a card, with the places of the deck and the table cards there.
	 */
	public static void letGo(View card, float x, float y) {
		float w = card.getWidth() / 2f, h = card.getHeight() / 2f;
		card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w, h, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + w, y + h, 0));
	}

	/**
	 * In the game server's place on its port: answers every request with the status and body, and adds each
	 * request to the list as "METHOD query body" (query null: none). The caller stops it (stop(0)).
	 */
	public static com.sun.net.httpserver.HttpServer fakeServer(int status, String body, List<String> requests) throws Exception {
		GameServer.stop();
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
				new java.net.InetSocketAddress("127.0.0.1", Uri.parse(app().getString(R.string.server_host)).getPort()), 0);
		server.createContext("/", ex -> {
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		return server;
	}

	/**
	 * Opens the game screen of newGame, and the rival's leaving reaches it while the server still holds
	 * the screen's first request, as GCMIntentService passes a push on to the screen on top.
	 */
	public static <T extends Activity> T openAsTheRivalLeaves(Class<T> screen) {
		synchronized (GameServer.class) { // the server answers one request at a time
			T shown = launch(screen, new Intent(app(), screen).putExtra("idGame", GAME));
			app().sendBroadcast(new Intent("Notification").putExtra("message", "berta ha abandonado la partida").putExtra("idUser", RIVAL)
					.putExtra("idGame", GAME).putExtra("type", 0).putExtra("countRound", 1000).putExtra("idMessage", 0L));
			shadowOf(Looper.getMainLooper()).idle();
			return shown;
		}
	}
}
