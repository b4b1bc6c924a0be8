/*
 * Drives the sign-up form against a server that AppHost starts before each test, where setUp has
 * already made one account. Each test fills the four fields and taps accept; answers that need the
 * server are awaited as a dialog, while the password match is checked by the screen before any
 * request and needs no wait.
 */
package com.gallevel.games.cartados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sign-up form against the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateUserActivityTest {

	private CreateUserActivity screen;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		// This first account takes id 1 and makes its nick already in use.
		AppHost.call("users/create", "nick", "ana", "pwd", "secreto", "email", "ana@x.es", "uri", "");
		screen = AppHost.launch(CreateUserActivity.class, new Intent(AppHost.app(), CreateUserActivity.class));
	}

	@Test
	public void newNickSignsUpAndReachesMenu() {
		signUp("berta", "clave", "clave", "berta@x.es");
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null));
		assertTrue(AppHost.dialogText().contains("Usuario creado con éxito"));
		ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogOk).performClick();
		assertEquals(MenuActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
		// Id 2 because the account made in setUp holds id 1.
		assertEquals(2, AppData.getInstance().user.getIdUser());
	}

	@Test
	public void takenNickShowsServerMessage() {
		signUp("ana", "clave", "clave", "otra@x.es");
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null));
		assertTrue(AppHost.dialogText().contains("El nick ya existe"));
	}

	@Test
	public void secondAccountWithoutEmailSignsUp() throws Exception {
		// Another account with an empty email exists first, so this checks that a second sign-up
		// with no email is still accepted.
		AppHost.call("users/create", "nick", "carla", "pwd", "1", "email", "", "uri", "");
		signUp("berta", "clave", "clave", "");
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null));
		assertTrue(AppHost.dialogText().contains("Usuario creado con éxito"));
	}

	@Test
	public void mismatchedPasswordsShowLocalCheck() {
		// Passwords that differ are refused on the device; no request is made.
		signUp("berta", "clave", "llave", "berta@x.es");
		assertTrue(AppHost.dialogText().contains("Las contraseñas introducidas no son iguales"));
	}

	private void signUp(String nick, String pwd, String confirm, String email) {
		((EditText) screen.findViewById(R.id.editTextNick)).setText(nick);
		((EditText) screen.findViewById(R.id.editTextPwd)).setText(pwd);
		((EditText) screen.findViewById(R.id.editTextConfirmPwd)).setText(confirm);
		((EditText) screen.findViewById(R.id.editTextEmail)).setText(email);
		screen.findViewById(R.id.buttonAceptar).performClick();
	}
}
