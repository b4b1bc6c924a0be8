package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game server the app talks to (users/, games/, chats/, the per-type game groups and
 * news/getall), as the app's services use it: a plain HTTP server on 127.0.0.1 with the data in memory.
 * The rules of each game type plug in through {@link Rules}. Replies: 2xx with one JSON object (news: an
 * array); errors {"error":"<message>"} plus a newline with a 4xx status.
 */
public class GameServer {

	/** A refused request: its message goes to the client as {"error":"<message>"}. */
	public static class Fail extends Exception {
		final int code;

		public Fail(String message) {
			this(400, message);
		}

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	static class User {
		long id;
		String nick, pwd, email, uri = "";
		boolean express, chatBloqued;
		int[][] results = new int[5][3]; // [type 1-4][wins, draws, lost]
	}

	public static Random random = new Random();

	private static HttpServer server;
	private static Map<Long, User> users = new LinkedHashMap<Long, User>();
	private static Map<Long, Game> games = new LinkedHashMap<Long, Game>();
	private static Map<Long, JSONObject> messages = new HashMap<Long, JSONObject>();
	private static LinkedList<String> news = new LinkedList<String>();
	private static long nextId = 1;
	private static final String[] RULES = {null, "EscobaRules", "TuteRules", "CinquilloRules", "BriscaRules"};
	private static final Rules[] rules = new Rules[5];

	/** Starts the server on 127.0.0.1:port; a second call keeps the running one. */
	public static synchronized void start(int port) {
		if (server != null)
			return;
		// a server left by another class loader of this JVM (e.g. another Robolectric sandbox) holds the port
		Object old = System.getProperties().get("gameserver.http");
		if (old instanceof HttpServer)
			((HttpServer) old).stop(0);
		// each reply goes out at once (without it every request waits ~40 ms for delayed ACKs)
		System.setProperty("sun.net.httpserver.nodelay", "true");
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		server.createContext("/", GameServer::handle);
		server.start();
		System.getProperties().put("gameserver.http", server);
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			System.getProperties().remove("gameserver.http");
		}
		server = null;
	}

	/** Drops all data (users, games, chats, news). */
	public static synchronized void reset() {
		users.clear();
		games.clear();
		messages.clear();
		news.clear();
		nextId = 1;
	}

	/** Adds a news item as the newest (item 0 of news/getall). */
	public static synchronized void addNews(String text) {
		news.addFirst(text);
	}

	private static void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String body;
		try {
			Map<String, String> p = new HashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), p);
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; )
				bytes.write(buf, 0, n);
			parse(bytes.toString("UTF-8"), p);
			String[] path = ex.getRequestURI().getPath().replaceAll("^/+", "").split("/");
			synchronized (GameServer.class) {
				body = route(path[0], path.length > 1 ? path[1] : "", p);
			}
		} catch (Fail f) {
			code = f.code;
			body = "{\"error\":\"" + f.getMessage() + "\"}\n";
		} catch (Exception e) {
			code = 500;
			body = "{\"error\":\"Error del servidor: " + e + "\"}\n";
		}
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	private static void parse(String text, Map<String, String> p) throws IOException {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int i = pair.indexOf('=');
			if (i < 0)
				p.put(URLDecoder.decode(pair, "UTF-8"), "");
			else
				p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	private static String route(String group, String action, Map<String, String> p) throws Exception {
		switch (group) {
			case "users":
				return users(action, p);
			case "games":
				return games(action, p);
			case "chats":
				return chats(action, p);
			case "news":
				if (action.equals("getall"))
					return new JSONArray(news).toString();
				break;
			case "escobas":
				return play(1, action, p);
			case "tutes":
				return play(2, action, p);
			case "cinquillos":
				return play(3, action, p);
			case "briscas":
				return play(4, action, p);
		}
		throw new Fail(404, "No existe " + group + "/" + action);
	}

	/* ---------------------------------------------------------------- users */

	private static String users(String action, Map<String, String> p) throws Exception {
		User u;
		switch (action) {
			case "create":
				if (byNick(param(p, "nick")) != null)
					throw new Fail("El nick ya existe");
				if (byEmail(param(p, "email")) != null)
					throw new Fail("El email ya existe");
				u = new User();
				u.id = nextId++;
				u.nick = param(p, "nick");
				u.pwd = param(p, "pwd");
				u.email = param(p, "email");
				u.uri = param(p, "uri");
				users.put(u.id, u);
				return one("user", userJson(u));
			case "login":
				u = byNick(param(p, "nick"));
				if (u == null || !u.pwd.equals(param(p, "pwd")))
					throw new Fail("Nick o contraseña incorrectos");
				if (!param(p, "uri").isEmpty())
					u.uri = param(p, "uri");
				return one("user", userJson(u));
			case "recoverdata":
				if (byEmail(param(p, "email")) == null)
					throw new Fail("No hay ningún usuario con ese email");
				return response("Email enviado");
			case "getone":
				return one("user", userJson(user(longParam(p, "idUser"))));
			case "getnick": {
				long me = longParam(p, "idUser");
				String q = param(p, "nick").toLowerCase();
				List<User> found = new ArrayList<User>();
				for (User o : users.values())
					if (o.id != me && (o.nick.toLowerCase().contains(q) || o.email.toLowerCase().contains(q)))
						found.add(o);
				Collections.sort(found, Comparator.comparing((User o) -> o.nick.toLowerCase()));
				JSONArray a = new JSONArray();
				for (User o : page(found, p))
					a.put(userJson(o));
				return one("users", a);
			}
			case "getrecent": {
				long me = longParam(p, "idUser");
				List<Long> ids = new ArrayList<Long>();
				for (Game g : games.values())
					if ((g.user1 == me || g.user2 == me) && !ids.contains(g.other(me)))
						ids.add(0, g.other(me));
				JSONArray a = new JSONArray();
				for (long id : ids)
					a.put(userJson(users.get(id)));
				return one("users", a);
			}
			case "getranking": {
				int t = (int) longParam(p, "typeGame");
				List<User> ranked = new ArrayList<User>();
				for (User o : users.values())
					if (played(o, t) > 0)
						ranked.add(o);
				Collections.sort(ranked, (a, b) -> a.id == b.id ? 0 : points(b, t) != points(a, t) ? points(b, t) - points(a, t) : a.id < b.id ? -1 : 1);
				JSONArray a = new JSONArray();
				if (longParam(p, "page") == 0 && p.containsKey("idUser"))
					a.put(rankJson(user(longParam(p, "idUser")), t));
				for (User o : page(ranked, p))
					a.put(rankJson(o, t));
				return one("users", a);
			}
			case "changedata":
				u = user(longParam(p, "idUser"));
				User taken = byNick(param(p, "nick"));
				if (taken != null && taken != u)
					throw new Fail("El nick ya existe");
				taken = byEmail(param(p, "email"));
				if (taken != null && taken != u)
					throw new Fail("El email ya existe");
				if (!param(p, "nick").isEmpty())
					u.nick = param(p, "nick");
				if (!param(p, "email").isEmpty())
					u.email = param(p, "email");
				if (!param(p, "pwd").isEmpty())
					u.pwd = param(p, "pwd");
				if (!param(p, "chatBloqued").isEmpty())
					u.chatBloqued = Boolean.parseBoolean(param(p, "chatBloqued"));
				return one("user", userJson(u));
			case "disconnect":
				user(longParam(p, "idUser")).uri = "";
				return response("OK");
			case "updateuri":
				u = byNick(param(p, "nick"));
				if (u == null)
					throw new Fail("El usuario no existe");
				u.uri = param(p, "uri");
				return response("OK");
			case "setexpress":
				user(longParam(p, "idUser")).express = Boolean.parseBoolean(param(p, "express"));
				// fall through: same reply
			case "getexpress":
				return one("user", new JSONObject().put("express", user(longParam(p, "idUser")).express));
		}
		throw new Fail(404, "No existe users/" + action);
	}

	private static User byNick(String nick) {
		for (User u : users.values())
			if (u.nick.equalsIgnoreCase(nick))
				return u;
		return null;
	}

	private static User byEmail(String email) {
		for (User u : users.values())
			if (!email.isEmpty() && u.email.equalsIgnoreCase(email))
				return u;
		return null;
	}

	private static User user(long id) throws Fail {
		User u = users.get(id);
		if (u == null)
			throw new Fail("El usuario no existe");
		return u;
	}

	/** Games of a type finished by the user (type 0: all). */
	private static int played(User u, int t) {
		return count(u, t, 0) + count(u, t, 1) + count(u, t, 2);
	}

	private static int count(User u, int t, int k) {
		if (t != 0)
			return u.results[t][k];
		int n = 0;
		for (int i = 1; i <= 4; i++)
			n += u.results[i][k];
		return n;
	}

	/** Win 3, draw 1. */
	private static int points(User u, int t) {
		return 3 * count(u, t, 0) + count(u, t, 1);
	}

	/** Position by points among the players with games of the type; 0 without games. */
	private static int ranking(User u, int t) {
		if (played(u, t) == 0)
			return 0;
		int r = 1;
		for (User o : users.values())
			if (played(o, t) > 0 && points(o, t) > points(u, t))
				r++;
		return r;
	}

	private static JSONObject userJson(User u) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("idUser", u.id);
		o.put("nick", u.nick);
		o.put("email", u.email);
		JSONArray scores = new JSONArray(); // general, escoba, tute, cinquillo, brisca
		for (int t = 0; t <= 4; t++) {
			JSONObject s = new JSONObject();
			s.put("wins", count(u, t, 0));
			s.put("draws", count(u, t, 1));
			s.put("lost", count(u, t, 2));
			s.put("ranking", ranking(u, t));
			s.put("points", points(u, t));
			scores.put(s);
		}
		o.put("scores", scores);
		return o;
	}

	private static JSONObject rankJson(User u, int t) throws JSONException {
		return new JSONObject().put("idUser", u.id).put("nick", u.nick).put("points", points(u, t)).put("ranking", ranking(u, t));
	}

	/* ---------------------------------------------------------------- games */

	private static String games(String action, Map<String, String> p) throws Exception {
		Game g;
		long me;
		switch (action) {
			case "getall": {
				me = longParam(p, "idUser");
				JSONArray a = new JSONArray();
				List<Game> list = new ArrayList<Game>(games.values());
				Collections.reverse(list);
				for (Game o : list)
					if ((o.user1 == me || o.user2 == me) && !o.hidden.contains(me))
						a.put(side(o, me, false));
				return one("games", a);
			}
			case "getone":
				g = game(p);
				me = player(g, longParam(p, "idUser"));
				if (g.status == 2 && g.state != null && rules(g.type).fetch(g))
					touch(g);
				return one("game", side(g, me, true));
			case "create":
				me = longParam(p, "idUser1");
				user(me);
				long other = longParam(p, "idUser2");
				if (other == me)
					throw new Fail("No puedes jugar contigo mismo");
				user(other);
				g = newGame(me, other, p);
				g.express = Boolean.parseBoolean(param(p, "express"));
				touch(g);
				return response("OK");
			case "createrandom": {
				me = longParam(p, "idUser");
				user(me);
				Rules r = rules((int) longParam(p, "type"));
				List<Long> others = new ArrayList<Long>();
				for (User o : users.values())
					if (o.id != me)
						others.add(o.id);
				if (others.isEmpty())
					return response("NO USER");
				g = newGame(me, others.get(random.nextInt(others.size())), p);
				begin(g, r);
				return response("OK");
			}
			case "confirm":
				g = game(p);
				me = player(g, longParam(p, "idUser"));
				if (g.status != 1 || me != g.user2)
					throw new Fail("La partida no está pendiente de aceptar");
				begin(g, rules(g.type));
				return response("OK");
			case "decline":
				g = game(p);
				player(g, longParam(p, "idUser"));
				if (g.status != 1)
					throw new Fail("La partida no está pendiente de aceptar");
				games.remove(g.id);
				return response("OK");
			case "leave":
				g = game(p);
				me = player(g, longParam(p, "idUser"));
				if (g.status > 2)
					throw new Fail("La partida ya ha terminado");
				g.status = 4;
				g.idAbortedBy = me;
				users.get(me).results[g.type][2]++;
				users.get(g.other(me)).results[g.type][0]++;
				touch(g);
				return response("OK");
			case "deletegames":
				me = longParam(p, "idUser");
				for (Game o : games.values())
					if ((o.user1 == me || o.user2 == me) && o.status >= 3)
						o.hidden.add(me);
				return response("OK");
			case "confirmation": {
				g = game(p);
				me = player(g, longParam(p, "idUser"));
				Rules r = rules(g.type);
				if (g.status == 3 || (g.status == 2 && g.state != null && r.roundOver(g))) {
					if (g.confirmation1 == 0)
						g.confirmation1 = me;
					else if (g.confirmation1 != me && g.confirmation2 == 0)
						g.confirmation2 = me;
					if (g.status == 2 && g.confirmation2 != 0) {
						g.confirmation1 = 0;
						g.confirmation2 = 0;
						g.lastMovement.clear();
						r.deal(g);
						touch(g);
						return response("YES");
					}
					touch(g);
				}
				return response("NO");
			}
		}
		throw new Fail(404, "No existe games/" + action);
	}

	/** A per-type request: escobas/, tutes/, cinquillos/, briscas/ (see Rules.act). */
	private static String play(int type, String action, Map<String, String> p) throws Exception {
		Game g = game(p);
		long me = player(g, longParam(p, "idUser"));
		Rules r = rules(type);
		if (g.type != type)
			throw new Fail("La partida no es de este juego");
		if (g.status != 2 || g.state == null)
			throw new Fail("La partida no está en juego");
		String reply = r.act(action, g, me, p);
		touch(g);
		if (g.status == 2 && r.roundOver(g)) {
			int a = r.points(g, g.user1), b = r.points(g, g.user2);
			if (Math.max(a, b) >= g.pointsForGame) {
				g.status = 3;
				users.get(g.user1).results[type][a > b ? 0 : a == b ? 1 : 2]++;
				users.get(g.user2).results[type][b > a ? 0 : a == b ? 1 : 2]++;
			}
		}
		return reply != null ? response(reply) : one("game", side(g, me, true));
	}

	private static Game newGame(long creator, long other, Map<String, String> p) throws Fail {
		int type = (int) longParam(p, "type");
		if (type < 1 || type > 4)
			throw new Fail("Tipo de partida incorrecto");
		Game g = new Game();
		g.id = nextId++;
		g.type = type;
		g.user1 = creator;
		g.user2 = other;
		g.idCreatedBy = creator;
		g.status = 1;
		g.pointsForGame = (int) longParam(p, "pointsForGame");
		games.put(g.id, g);
		return g;
	}

	private static void begin(Game g, Rules r) {
		g.status = 2;
		g.turn = g.idCreatedBy;
		r.deal(g);
		touch(g);
	}

	private static void touch(Game g) {
		g.countRound++;
		g.time = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
	}

	private static Rules rules(int type) throws Fail {
		if (type < 1 || type > 4)
			throw new Fail("Tipo de partida incorrecto");
		if (rules[type] == null) {
			try {
				rules[type] = (Rules) Class.forName("gameserver." + RULES[type]).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new Fail("Tipo de partida no disponible");
			}
		}
		return rules[type];
	}

	private static Game game(Map<String, String> p) throws Fail {
		Game g = games.get(longParam(p, "idGame"));
		if (g == null)
			throw new Fail("La partida no existe");
		return g;
	}

	private static long player(Game g, long id) throws Fail {
		if (id != g.user1 && id != g.user2)
			throw new Fail("No juegas esta partida");
		return id;
	}

	/** The game as the viewer sees it; full: also hand, deck, lastMovement and the rules' part. */
	private static JSONObject side(Game g, long viewer, boolean full) throws Exception {
		Rules r = full ? rules(g.type) : null;
		JSONObject o = new JSONObject();
		o.put("idGame", g.id);
		o.put("idCreatedBy", g.idCreatedBy);
		o.put("idAbortedBy", g.idAbortedBy);
		o.put("turn", g.turn);
		o.put("type", g.type);
		o.put("status", g.status);
		o.put("time", g.time);
		o.put("opponent", userJson(users.get(g.other(viewer))));
		o.put("confirmation1", g.confirmation1);
		o.put("confirmation2", g.confirmation2);
		o.put("pointsForGame", g.pointsForGame);
		o.put("countRound", g.countRound);
		o.put("pendingMessages", g.pending.contains(viewer));
		o.put("express", g.express);
		o.put("seconds", -1);
		if (full) {
			o.put("myHand", new JSONArray());
			o.put("deckSize", 0);
			o.put("opponentHandSize", 0);
			o.put("lastMovement", new JSONArray());
			if (g.state != null)
				r.writeSide(g, viewer, o);
		}
		return o;
	}

	/* ---------------------------------------------------------------- chats */

	private static String chats(String action, Map<String, String> p) throws Exception {
		Game g;
		long me;
		switch (action) {
			case "getone":
			case "getmore": {
				g = game(p);
				me = player(g, longParam(p, "idUser"));
				int count = p.containsKey("count") ? (int) longParam(p, "count") : 20;
				int page = p.containsKey("page") ? (int) longParam(p, "page") : 1;
				int end = Math.max(0, g.messages.size() - (page - 1) * count);
				g.pending.remove(me);
				JSONObject chat = new JSONObject();
				chat.put("idChat", g.id);
				chat.put("userBlocked", g.blocked.contains(me));
				chat.put("messages", new JSONArray(g.messages.subList(Math.max(0, end - count), end)));
				return one("chat", chat);
			}
			case "sendmessage": {
				g = game(p);
				me = player(g, longParam(p, "idUser1"));
				long other = g.other(me);
				String text = param(p, "text");
				Calendar c = Calendar.getInstance();
				JSONObject m = new JSONObject();
				m.put("idUser", me);
				m.put("text", text);
				m.put("hour", String.format("%d:%02d:%02d %d/%d/%d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
						c.get(Calendar.SECOND), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR)));
				g.messages.add(m);
				messages.put((long) messages.size() + 1, m); // message ids 1, 2, ... after reset
				if (!g.blocked.contains(other) && !users.get(other).chatBloqued)
					g.pending.add(other);
				return response(text.startsWith("<toque>") ? "TOQUE" : "OK");
			}
			case "getmessage": {
				JSONObject m = messages.get(longParam(p, "idMessage"));
				if (m == null)
					throw new Fail("El mensaje no existe");
				return one("message", m);
			}
			case "block":
				g = game(p);
				me = player(g, longParam(p, "idUser"));
				if (!g.blocked.remove(me))
					g.blocked.add(me);
				return response("OK");
			case "leaveone":
				g = game(p);
				g.pending.remove(player(g, longParam(p, "idUser")));
				return response("OK");
		}
		throw new Fail(404, "No existe chats/" + action);
	}

	/* ---------------------------------------------------------------- helpers */

	private static String param(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private static long longParam(Map<String, String> p, String key) throws Fail {
		try {
			return Long.parseLong(param(p, key).trim());
		} catch (NumberFormatException e) {
			throw new Fail("Falta el dato " + key);
		}
	}

	private static <T> List<T> page(List<T> list, Map<String, String> p) throws Fail {
		int number = p.containsKey("number") ? (int) longParam(p, "number") : 15;
		int from = (int) Math.min(list.size(), longParam(p, "page") * number);
		return list.subList(from, Math.min(list.size(), from + number));
	}

	private static String one(String key, Object value) throws JSONException {
		return new JSONObject().put(key, value).toString();
	}

	private static String response(String text) throws JSONException {
		return one("response", text);
	}
}
