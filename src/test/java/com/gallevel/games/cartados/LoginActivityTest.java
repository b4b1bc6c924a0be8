/*
 * Drives the login screen against a server that AppHost starts before each test, with one account
 * made in setUp. Tests cover a good login that opens the menu and keeps the user, a wrong
 * password, the local length checks, and recovery by email through its dialog. One test swaps in a
 * fake HTTP server that records each request, to check how the login request carries the password.
 */
package com.gallevel.games.cartados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login screen against the server: login, the local checks and password recovery by email.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private LoginActivity screen;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		AppHost.call("users/create", "nick", "ana", "pwd", "secreto", "email", "ana@x.es", "uri", "");
		screen = AppHost.launch(LoginActivity.class, new Intent(AppHost.app(), LoginActivity.class));
	}

	@Test
	public void goodLoginReachesMenuWithUserSaved() throws Exception {
		login("ana", "secreto");
		assertTrue(AppHost.waitFor(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null));
		assertEquals(MenuActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
		AppData saved = AppHost.freshAppData();
		// Id 1, the only account made in setUp.
		assertEquals(1, saved.user.getIdUser());
		assertEquals("ana", saved.user.getNick());
	}

	@Test
	public void loginSendsThePasswordInTheBodyNotTheUrl() throws Exception {
		List<String> requests = new CopyOnWriteArrayList<String>();
		// A fake server that answers every request with 400 and a JSON error and records each
		// request as a line.
		HttpServer server = AppHost.fakeServer(400, "{\"error\":\"No\"}\n", requests);
		try {
			login("ana", "secreto");
			// The error dialog marks that the request was made and answered.
			assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null));
			// The password travels in the form body, with an empty uri field, and not in the URL.
			assertEquals("POST null nick=ana&pwd=secreto&uri=", requests.get(0));
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		login("ana", "otra");
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null));
		assertTrue(AppHost.dialogText().contains("Nick o contraseña incorrectos"));
	}

	@Test
	public void shortNickAndPasswordShowLocalCheck() {
		// Both two-character fields fail, and both messages share one dialog.
		login("an", "se");
		String text = AppHost.dialogText();
		assertTrue(text.contains("El nick debe tener más de dos caracteres"));
		assertTrue(text.contains("La contraseña debe tener más de dos caracteres"));
	}

	@Test
	public void recoveryWithValidEmailIsSent() {
		Dialog email = recover("ana@x.es");
		// Waits for a dialog other than the recovery one, which is the answer to the request.
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != email));
		assertTrue(AppHost.dialogText().contains("Email enviado"));
	}

	@Test
	public void recoveryWithMalformedEmailShowsFormatError() {
		// A malformed address is refused on the device, so no wait is needed.
		recover("ana@x");
		assertTrue(AppHost.dialogText().contains("El formato del correo electrónico no es correcto"));
	}

	private void login(String nick, String pwd) {
		((EditText) screen.findViewById(R.id.editTextNick)).setText(nick);
		((EditText) screen.findViewById(R.id.editTextPwd)).setText(pwd);
		screen.findViewById(R.id.buttonAceptar).performClick();
	}

	/** Types the address into the recovery dialog and accepts; returns that dialog. */
	private Dialog recover(String address) {
		screen.findViewById(R.id.buttonRecuperarDatos).performClick();
		// The recovery dialog that the button just opened.
		Dialog email = ShadowDialog.getLatestDialog();
		((EditText) email.findViewById(R.id.editTextEmail)).setText(address);
		email.findViewById(R.id.bAceptarAlertDialogEmail).performClick();
		return email;
	}
}
