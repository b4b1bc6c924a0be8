/*
 * Tests SettingsActivity opened from the menu. Pressing Modify on its form sends the nick, email
 * and password to the server and keeps the choices in stored app data. setUp creates ana with
 * password clave and berta, plus a confirmed game between them. It saves ana with that password
 * and the Escoba tutorial flag, then opens settings through the menu. Each test fills the form
 * with fill(), reads the result dialog, and checks the server and AppHost.freshAppData(), a new
 * read of stored data, so only what was saved counts.
 */
package com.gallevel.games.cartados;

import static com.gallevel.games.cartados.AppHost.GAME;
import static com.gallevel.games.cartados.AppHost.ME;
import static com.gallevel.games.cartados.AppHost.RIVAL;
import static com.gallevel.games.cartados.AppHost.game;
import static com.gallevel.games.cartados.AppHost.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.gallevel.games.cartados.models.UserModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen, opened from the menu; what it keeps is read back after a new start of the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Settings screen opened from the menu in setUp.
	 */
	private ActivityController<SettingsActivity> screen;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		JSONObject me = AppHost.call("users/create", "nick", "ana", "pwd", "clave", "email", "ana@x.es", "uri", "");
		AppHost.call("users/create", "nick", "berta", "pwd", "1", "email", "berta@x.es", "uri", "");
		AppHost.call("games/create", "idUser1", ME, "idUser2", RIVAL, "type", 1, "pointsForGame", 11, "express", false);
		AppHost.call("games/confirm", "idUser", RIVAL, "idGame", GAME);
		AppData data = AppData.getInstance();
		data.user = UserModel.createFromJSONObject(me.getJSONObject("user"));
		// The password is set by hand on the user built from the server reply.
		data.user.pwd = "clave";
		data.escobaTutorial = true;
		data.saveData();
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
		menu.get().findViewById(R.id.bSettings).performClick();
		screen = AppHost.next(menu);
	}

	@Test
	public void nickEmailAndPasswordAreChangedAndKept() throws Exception {
		fill("anita", "anita@x.es", "secreto", "secreto");
		assertTrue(AppHost.dialogText().contains("Usuario modificado correctamente"));
		// Logging in with the new nick and password gives back user 1, which shows both were
		// changed.
		assertEquals(ME, AppHost.call("users/login", "nick", "anita", "pwd", "secreto", "uri", "").getJSONObject("user").getLong("idUser"));
		assertEquals("anita@x.es", AppHost.call("users/getone", "idUser", ME).getJSONObject("user").getString("email"));
		// The new nick was also saved locally.
		assertEquals("anita", AppHost.freshAppData().user.nick);
		ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogOk).performClick();
		// Closing the success dialog goes back to the menu.
		assertTrue(AppHost.next(screen).get() instanceof MenuActivity);
	}

	@Test
	public void passwordsThatDoNotMatchAreRefused() throws Exception {
		// The passwords differ only in the case of one letter, which is enough to refuse them.
		fill("ana", "ana@x.es", "secreto", "secretO");
		assertTrue(AppHost.dialogText().contains("Las contraseñas no concuerdan"));
		// The old password still works, so nothing reached the server.
		assertTrue(AppHost.call("users/login", "nick", "ana", "pwd", "clave", "uri", "").has("user"));
		ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogOk).performClick();
		assertFalse(screen.get().isFinishing()); // the form stays open to be corrected
		// The second password field keeps what was typed.
		assertEquals("secretO", ((EditText) screen.get().findViewById(R.id.etPwd2Settings)).getText().toString());
	}

	@Test
	public void takenNickShowsTheServersMessage() throws Exception {
		// Empty password fields are accepted, as the other tests show, so only the taken nick is
		// refused here.
		fill("berta", "ana@x.es", "", "");
		assertTrue(AppHost.dialogText().contains("El nick ya existe"));
		// The stored nick did not change.
		assertEquals("ana", AppHost.freshAppData().user.nick);
	}

	@Test
	public void cardBackAndSwitchesAreKeptAndTheBackIsShownInGames() throws Exception {
		// Picks card back 3 and presses each of the three switches once, which turns all three
		// off.
		for (int id : new int[] {R.id.bReverse3, R.id.bNotifications, R.id.bSound, R.id.bVibration})
			screen.get().findViewById(id).performClick();
		fill("ana", "ana@x.es", "", "");
		assertTrue(AppHost.dialogText().contains("Usuario modificado correctamente"));
		AppData data = AppHost.freshAppData();
		assertEquals(3, data.typeReverse);
		assertFalse(data.notifications || data.notificationSound || data.vibration);
		// A new Escoba screen on game 4 must draw the rival's cards with back 3.
		EscobaActivity game = AppHost.launch(EscobaActivity.class, new Intent(AppHost.app(), EscobaActivity.class).putExtra("idGame", GAME));
		assertTrue(AppHost.waitFor(() -> {
			// AppHost.pass(1) runs on each poll, and the check is on the image of the rival's
			// first card.
			AppHost.pass(1);
			return "reverso3m1".equals(image(game.arrayHisImages.get(0)));
		}));
	}

	@Test
	public void chatBlockReachesTheServerAndIsKept() throws Exception {
		screen.get().findViewById(R.id.bChatBloqued).performClick();
		fill("ana", "ana@x.es", "", "");
		assertTrue(AppHost.dialogText().contains("Usuario modificado correctamente"));
		assertTrue(AppHost.freshAppData().chatBloqued);
		AppHost.call("chats/sendmessage", "idUser1", RIVAL, "idUser2", ME, "idGame", GAME, "text", "hola");
		// With the block saved on the server, berta's message leaves no pending messages for ana
		// in game 4.
		assertFalse(game(ME).getBoolean("pendingMessages"));
	}

	/** Types into the form and presses Modify. */
	private void fill(String nick, String email, String pwd1, String pwd2) {
		SettingsActivity s = screen.get();
		((EditText) s.findViewById(R.id.etNickSettings)).setText(nick);
		((EditText) s.findViewById(R.id.etEmailSettings)).setText(email);
		((EditText) s.findViewById(R.id.etPwd1Settings)).setText(pwd1);
		((EditText) s.findViewById(R.id.etPwd2Settings)).setText(pwd2);
		s.findViewById(R.id.bModify).performClick();
		// Waits for the server's reply before callers read the dialog.
		assertTrue(AppHost.waitFor(() -> s.findViewById(R.id.loadingView).getVisibility() != View.VISIBLE));
	}
}
