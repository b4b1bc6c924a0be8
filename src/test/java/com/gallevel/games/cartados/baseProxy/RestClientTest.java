/*
 * Checks how RestClient and UserService hand answers back, with the test acting as both delegates.
 * The callbacks fill body, code and message, and each test waits on AppHost until the field it
 * expects is set. Depending on the test, the server comes from AppHost.startServer, is stopped, or
 * is replaced by a fake HTTP server that answers 500 with a given body.
 */
package com.gallevel.games.cartados.baseProxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallevel.games.cartados.AppData;
import com.gallevel.games.cartados.AppHost;
import com.gallevel.games.cartados.services.UserDelegate;
import com.gallevel.games.cartados.services.UserService;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

/**
 * How an answer reaches the caller: 2xx to RequestSucess, an error body to the service's fault with the
 * server's message, no server or a body too short to hold a message to the service's own fault code.
 */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest implements RestClientDelegate, UserDelegate {

	private String body;
	/**
	 * Stays -1 until usersFault runs.
	 */
	private int code = -1;
	private String message;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
	}

	@Test
	public void successGoesToRequestSucess() throws Exception {
		RestClient client = new RestClient(AppData.getInstance().getHost() + "users/create");
		client.addParam("nick", "Iñaki");
		client.addParam("pwd", "123");
		client.addParam("email", "i@x.es");
		// uri is given as null, and the create call is still expected to succeed.
		client.addParam("uri", null);
		// asyncExecute returns before the answer arrives. The result comes back through
		// RequestSucess on this object, which is why the next line waits on body.
		client.asyncExecute(RequestMethod.POST, this);
		assertTrue(AppHost.waitFor(() -> body != null));
		assertEquals(200, client.getResponseCode());
		// The non-ASCII nick must come back unchanged through the request and the answer.
		assertEquals("Iñaki", new JSONObject(body).getJSONObject("user").getString("nick"));
	}

	@Test
	public void noServerGivesFaultCode() {
		// With the server stopped, login gets no answer, and UserService reports its own code 691
		// instead of a message from the server.
		GameServer.stop();
		new UserService().login("nadie", "123", this);
		assertTrue(AppHost.waitFor(() -> message != null));
		assertEquals(691, code);
	}

	@Test
	public void shortErrorBodyGivesFaultCode() throws Exception {
		// The 500 answer carries a three-character body, and the service still reports 691, the
		// same code as with no server at all.
		HttpServer server = AppHost.fakeServer(500, "{}\n", new CopyOnWriteArrayList<String>());
		try {
			new UserService().getProfile(1, this);
			assertTrue(AppHost.waitFor(() -> message != null));
			assertEquals(691, code);
		} finally {
			server.stop(0);
		}
	}

	@Override
	public void RequestSucess(String result, RestClient c) {
		body = result;
	}

	@Override
	public void RequestFail(RestClient c) {
		// Failures also set body, so a wait on body ends on a failure as well as on a success.
		body = "RequestFail " + c.getResponseCode();
	}

	@Override
	public void usersResult(Object result) {
		// A success also sets message, so the fault tests' waits end even if a call succeeds. code
		// then stays -1 and the 691 assertion fails.
		message = "usersResult " + result;
	}

	@Override
	public void usersFault(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
