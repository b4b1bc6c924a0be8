/*
 * Exercises ChatActivity on game GAME, of type 1, against berta. open() launches EscobaActivity on
 * that game, taps its chat button and lets AppHost.next start the chat, keeping screen, chat and
 * list for the test. Berta acts through the server's chats calls, and what she receives is read
 * back with chats/getone. Pushes reach the app as "Notification" broadcasts. settle waits only for
 * the chat's loading view to hide.
 */
package com.gallevel.games.cartados;

import static com.gallevel.games.cartados.AppHost.GAME;
import static com.gallevel.games.cartados.AppHost.ME;
import static com.gallevel.games.cartados.AppHost.RIVAL;
import static com.gallevel.games.cartados.AppHost.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gallevel.games.cartados.models.MessageModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The chat of a game, opened from the game's chat button, against a rival who talks through the server. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/**
	 * Filled by open(); AppHost.next needs this controller to end the chat after it finishes.
	 */
	private ActivityController<ChatActivity> screen;
	private ChatActivity chat;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		AppHost.newGame(1, 11, 1);
		AppData.getInstance().escobaTutorial = true;
	}

	@Test
	public void gameChatButtonOpensTheChatAndBackReturnsToTheGame() throws Exception {
		// Sent before the chat opens, so the chat's first load must show it.
		say(RIVAL, "hola ana");
		open();
		assertTrue(shown().contains("[hola ana]"));
		assertTrue(AppHost.shownText(chat.findViewById(R.id.navbar)).contains("[berta]"));
		chat.findViewById(R.id.navbar_btn_left).performClick();
		// Back finishes the chat; next destroys it if it is finishing and starts the activity it
		// asked for, which must be the Escoba screen of the same game.
		EscobaActivity game = AppHost.<EscobaActivity>next(screen).get();
		assertTrue(AppHost.waitFor(() -> game.escoba != null));
		assertEquals(GAME, game.escoba.game.idGame);
	}

	@Test
	public void pullAtTheTopLoadsOlderMessages() throws Exception {
		for (int i = 1; i <= 25; i++)
			say(RIVAL, "m" + i);
		open();
		// Of the 25 messages, the first load brings only 20.
		assertEquals(20, list.getAdapter().getCount());
		// The pull is made with the list scrolled to its top.
		list.setSelection(0);
		settle();
		long t = SystemClock.uptimeMillis();
		// A drag down of 100 px, from y 50 to 150, over 100 ms of uptime.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 150, 0));
		settle();
		assertEquals(25, list.getAdapter().getCount());
		// The five older messages come first, so the oldest, m1, is at index 0.
		assertEquals("m1", ((MessageModel) list.getAdapter().getItem(0)).text);
	}

	@Test
	public void sentMessageIsShownAndReachesTheRival() throws Exception {
		open();
		send("que tal");
		assertTrue(shown().contains("[que tal]"));
		assertEquals("que tal", rivalGets(1).getJSONObject(0).getString("text"));
	}

	@Test
	public void emptyMessageIsNotSent() throws Exception {
		open();
		send("");
		// The adapter may be null when nothing was ever loaded, and that counts as 0.
		assertEquals(0, list.getAdapter() == null ? 0 : list.getAdapter().getCount());
		assertEquals(0, rivalChat().getJSONArray("messages").length());
	}

	@Test
	public void nudgesAreSentThreeInARowAndNoMore() throws Exception {
		open();
		// Four nudges in a row: the fourth is refused with a dialog and only three reach the
		// server.
		for (int i = 0; i < 4; i++)
			chat.findViewById(R.id.navbar_btn_toque).performClick();
		settle();
		assertTrue(AppHost.dialogText().contains("No se pueden dar tantos toques seguidos"));
		JSONArray got = rivalGets(3);
		assertEquals(3, got.length());
		// The server's text carries a "<toque>" prefix that the list does not show.
		assertEquals("<toque>ana ha dado un toque", got.getJSONObject(0).getString("text"));
		assertTrue(shown().contains("[ana ha dado un toque]"));
	}

	@Test
	public void blockAndUnblock() throws Exception {
		open();
		block();
		assertTrue(AppHost.dialogText().contains("Usuario bloqueado con éxito"));
		assertTrue(myChat().getBoolean("userBlocked"));
		say(RIVAL, "oye");
		// While berta is blocked, her message sets no pendingMessages for me.
		assertFalse(game(ME).getBoolean("pendingMessages"));
		send("hola");
		assertTrue(AppHost.dialogText().contains("El usuario está bloqueado"));
		// The same button and dialog lift the block.
		block();
		assertTrue(AppHost.dialogText().contains("Usuario desbloqueado con éxito"));
		assertFalse(myChat().getBoolean("userBlocked"));
	}

	@Test
	public void incomingMessageIsShownAndLeavingMarksItRead() throws Exception {
		open();
		say(RIVAL, "te toca");
		assertTrue(game(ME).getBoolean("pendingMessages"));
		pushMessage(1);
		assertTrue(AppHost.waitFor(() -> shown().contains("[te toca]")));
		chat.findViewById(R.id.navbar_btn_left).performClick();
		AppHost.next(screen);
		// The message is marked read by a request after leaving, so the server is polled; the
		// checked exception is rethrown because BooleanSupplier cannot throw.
		assertTrue(AppHost.waitFor(() -> {
			try {
				return !game(ME).getBoolean("pendingMessages");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}));
	}

	@Test
	public void messageArrivingWhileMineIsPendingLeavesMineAcknowledged() throws Exception {
		open();
		say(RIVAL, "te toca");
		pushMessage(1);
		shadowOf(Looper.getMainLooper()).idle(); // the screen asks for berta's message
		// isIdle turns false once that reply is posted; the loop gives up after 5 s.
		for (long end = System.currentTimeMillis() + 5000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; )
			Thread.sleep(10); // until its reply waits on the main looper, ahead of my send's
		send("voy");
		// Index 1 is mine, after berta's.
		assertEquals("voy", rivalGets(2).getJSONObject(1).getString("text"));
		assertTrue(AppHost.waitFor(5000, () -> { // the reply to my send marks mine as sent
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (((MessageModel) list.getAdapter().getItem(i)).state != ChatActivity.MSG_STATE_OK)
					return false;
			// Exactly two entries, all in MSG_STATE_OK: mine is neither left pending nor shown
			// twice.
			return list.getAdapter().getCount() == 2;
		}));
	}

	/** The push of berta's message idMessage, as GCMIntentService passes it on. */
	private static void pushMessage(long idMessage) {
		// The extras of AppHost.notifyMove, but with type -1 and the given idMessage.
		AppHost.app().sendBroadcast(new Intent("Notification").putExtra("message", "berta: te toca").putExtra("idUser", RIVAL)
				.putExtra("idGame", GAME).putExtra("type", -1).putExtra("countRound", 1000).putExtra("idMessage", idMessage));
	}

	/** From the game screen, as its user: the chat button, then the chat screen the game starts (the game left as the platform leaves it). */
	private void open() throws Exception {
		ActivityController<EscobaActivity> from = Robolectric.buildActivity(EscobaActivity.class,
				new Intent(AppHost.app(), EscobaActivity.class).putExtra("idGame", GAME)).setup();
		assertTrue(AppHost.waitFor(() -> from.get().escoba != null));
		from.get().findViewById(R.id.navbar_btn_chat).performClick();
		screen = AppHost.next(from);
		chat = screen.get();
		list = chat.findViewById(R.id.listChat);
		settle();
	}

	private void settle() {
		// Unlike AppHost.settle, this does not move the app's clock; it only runs the looper until
		// the loading view hides, 30 s at most.
		assertTrue(AppHost.waitFor(() -> chat.findViewById(R.id.loadingView).getVisibility() != View.VISIBLE));
	}

	private void send(String text) {
		((EditText) chat.findViewById(R.id.etSend)).setText(text);
		chat.findViewById(R.id.bSend).performClick();
		settle();
	}

	private void block() {
		chat.findViewById(R.id.navbar_btn_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogOkCancel).performClick();
		settle();
	}

	private String shown() {
		return AppHost.shownText(list);
	}

	private static void say(long who, String text) throws Exception {
		// The receiver is the other player: ME when berta speaks, berta otherwise.
		AppHost.call("chats/sendmessage", "idUser1", who, "idUser2", who == ME ? RIVAL : ME, "idGame", GAME, "text", text);
	}

	/** The messages the rival's chat shows once it holds n of them (the app sends them one by one). */
	private static JSONArray rivalGets(int n) throws Exception {
		// The wait's result is ignored: after 30 s the current messages are returned anyway, and
		// the caller's assertions fail on them.
		AppHost.waitFor(() -> {
			try {
				return rivalChat().getJSONArray("messages").length() >= n;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return rivalChat().getJSONArray("messages");
	}

	private static JSONObject rivalChat() throws Exception {
		return AppHost.call("chats/getone", "idUser", RIVAL, "idGame", GAME).getJSONObject("chat");
	}

	private static JSONObject myChat() throws Exception {
		return AppHost.call("chats/getone", "idUser", ME, "idGame", GAME).getJSONObject("chat");
	}
}
