/*
 * Drives the contact form through its local checks and a real mail send. For the send test a
 * subethamail SMTP server is built on the host and port read from the app's resources, demands
 * STARTTLS with a self-signed certificate that keytool makes, and keeps the raw bytes of each
 * message it gets; the test parses those bytes back with JavaMail to check the subject and body.
 * setUp puts a logged-in user in AppData and launches the screen, and tearDown stops the server
 * only when a test built one. The TLS context is made once and installed as the JVM's default.
 */
package com.gallevel.games.cartados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.gallevel.games.cartados.models.UserModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.subethamail.smtp.server.SMTPServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The contact form against a mail server on this machine at the app's smtp_host/smtp_port, which demands
 * STARTTLS with a certificate for that host; the test JVM trusts that certificate.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

	/**
	 * Cached by tls(); null until the first call builds it.
	 */
	private static SSLContext tls;
	/**
	 * Copy-on-write because the server's message handler adds from its own connection thread while
	 * the test thread reads.
	 */
	private final List<byte[]> mails = new CopyOnWriteArrayList<byte[]>();
	/**
	 * Stays null in every test but the STARTTLS one, which is why tearDown checks it.
	 */
	private SMTPServer server;
	private ContactActivity screen;

	@Before
	public void setUp() throws Exception {
		// The user must be in AppData before launch, since the screen is created inside
		// AppHost.launch.
		AppData.getInstance().user = UserModel.createFromJSONObject(new JSONObject().put("idUser", 1).put("nick", "ana"));
		screen = AppHost.launch(ContactActivity.class, new Intent(AppHost.app(), ContactActivity.class));
	}

	@After
	public void tearDown() {
		// Only messageIsMailedOverStartTls starts a server; stopping it frees the port for the
		// next test.
		if (server != null)
			server.stop();
	}

	@Test
	public void formChecksStopTheSend() {
		// Each call leaves exactly one field wrong, so each message shows which check stopped the
		// send; "ana@x" has no dot in its domain and fails the format check.
		assertTrue(send("", "Hola", "Texto").contains("especificar un correo electrónico"));
		assertTrue(send("ana@x", "Hola", "Texto").contains("el formato del correo electrónico no es correcto"));
		assertTrue(send("ana@x.es", "", "Texto").contains("especificar un asunto"));
		assertTrue(send("ana@x.es", "Hola", "").contains("especificar el mensaje"));
	}

	@Test
	public void messageIsMailedOverStartTls() throws Exception {
		// Host and port come from the same resources the app uses, so the app reaches this server;
		// requireTLS refuses any mail sent before STARTTLS, and the handler keeps only the message
		// bytes.
		server = SMTPServer.port(AppHost.app().getResources().getInteger(R.integer.smtp_port)).hostName(AppHost.app().getString(R.string.smtp_host))
				.requireTLS().startTlsSocketFactory(tls()).messageHandler((context, from, to, data) -> mails.add(data)).build();
		server.start();
		assertTrue(send("ana@x.es", "Mazo nuevo", "¿Podéis añadir la baraja francesa? Gracias, señores.").contains("Email enviado con éxito"));
		// An empty Session is enough to parse bytes already received; no connection is opened.
		MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(mails.get(0)));
		assertEquals("Mazo nuevo", mail.getSubject());
		String body = mail.getContent().toString();
		// The body begins with the typed message and also carries a line with the sender's
		// address.
		assertTrue(body.startsWith("¿Podéis añadir la baraja francesa? Gracias, señores.") && body.contains("Correo Electrónico: ana@x.es"));
		// Accepting the success alert is what starts the menu screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogOk).performClick();
		assertEquals(MenuActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serverDownGivesTheFailureAlert() {
		// No server is started here, so the app's connection fails and the failure alert is shown.
		assertTrue(send("ana@x.es", "Mazo nuevo", "Quiero otra baraja").contains("Ha habido un error al enviar el email"));
	}

	@Test
	public void leavingWhileSendingShowsNoAlertOnTheLeftScreen() {
		fill("ana@x.es", "Mazo nuevo", "Quiero otra baraja");
		// Back is pressed right after send, while the mail is still being sent.
		screen.onBackPressed();
		assertTrue(AppHost.waitFor(() -> screen.loadingView.getVisibility() != View.VISIBLE));
		// The left screen must not open an alert when its send finishes.
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Fills the form, taps send and waits for what the screen answers. */
	private String send(String email, String subject, String message) {
		fill(email, subject, message);
		// The hidden loading view marks that the screen has answered, whether with a local check
		// or a send result.
		assertTrue(AppHost.waitFor(() -> screen.loadingView.getVisibility() != View.VISIBLE));
		return AppHost.dialogText();
	}

	private void fill(String email, String subject, String message) {
		((EditText) screen.findViewById(R.id.etEmail)).setText(email);
		((EditText) screen.findViewById(R.id.etSubject)).setText(subject);
		((EditText) screen.findViewById(R.id.etMsg)).setText(message);
		screen.findViewById(R.id.bContact).performClick();
	}

	/** A key and certificate for localhost, made once with the JDK's keytool; the JVM's default TLS trusts it. */
	private static SSLContext tls() throws Exception {
		if (tls == null) {
			// A new temp directory on each build, so keytool never meets an existing store of the
			// same name.
			File store = new File(Files.createTempDirectory("smtp").toFile(), "localhost.p12");
			char[] pwd = "secreto".toCharArray();
			// Uses keytool from the running JDK; the SAN entry for localhost lets hostname checks
			// on the client pass.
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
					"-storepass", "secreto", "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2")
					.start();
			// Exit code 0 means the store was written; any other fails the test before the store
			// is read.
			assertEquals(0, keytool.waitFor());
			// The file-based getInstance works out the store type from the file itself.
			KeyStore keys = KeyStore.getInstance(store, pwd);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, pwd);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Trust managers come from the same store, so the self-signed certificate is its own
			// trust anchor.
			tmf.init(keys);
			tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			// As the JVM default, any client that takes the default context trusts this
			// certificate.
			SSLContext.setDefault(tls);
		}
		return tls;
	}
}
