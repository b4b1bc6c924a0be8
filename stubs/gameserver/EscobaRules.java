package gameserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game server: the rules of the Escoba (type 1, group "escobas"), plain, two players.
 * 3 cards each and 4 on the table; a hand card takes table cards that sum 15 with it, or stays on the table;
 * an emptied table is an escoba; new hands when both are empty, dealt when the game is next fetched; at the
 * end the table goes to the last player who took cards. A dealt table of 15 (or two pairs of 15: double) is
 * a direct escoba for the player without the turn, scored by the first request of the round. Round points: escobas, most cards, most golds,
 * most sevens, the 7 of golds.
 */
public class EscobaRules implements Rules {

	static class State {
		List<Card> deck, table = new ArrayList<Card>();
		Map<Long, List<Card>> hand = new HashMap<Long, List<Card>>(), won = new HashMap<Long, List<Card>>();
		Map<Long, List<Card>> before = new HashMap<Long, List<Card>>(); // table as the viewer saw it before lastMovement
		Map<Long, Integer> escobas = new HashMap<Long, Integer>(), points = new HashMap<Long, Integer>();
		long first, lastWinner;
		boolean direct; // opening table not yet checked for a direct escoba
	}

	@Override
	public void deal(Game g) {
		State old = (State) g.state, s = new State();
		s.first = old == null ? g.turn : g.other(old.first); // la mano cambia cada ronda
		for (long p : new long[] {g.user1, g.user2}) {
			s.points.put(p, old == null ? 0 : old.points.get(p));
			s.won.put(p, new ArrayList<Card>());
			s.escobas.put(p, 0);
		}
		s.deck = Card.deck(1);
		hands(g, s);
		for (int i = 0; i < 4; i++)
			s.table.add(s.deck.remove(0));
		s.direct = true;
		g.turn = s.first;
		g.state = s;
	}

	private void hands(Game g, State s) {
		for (long p : new long[] {s.first, g.other(s.first)}) {
			List<Card> h = new ArrayList<Card>();
			for (int i = 0; i < 3; i++)
				h.add(s.deck.remove(0));
			s.hand.put(p, h);
		}
	}

	@Override
	public String act(String action, Game g, long user, Map<String, String> params) throws Exception {
		State s = (State) g.state;
		if (!action.equals("playgame") && !action.equals("playdirectescoba"))
			throw new GameServer.Fail("Acción desconocida");
		if (action.equals("playgame") && g.turn != user)
			throw new GameServer.Fail("No es tu turno");
		if (s.direct)
			directEscoba(g, s);
		if (action.equals("playdirectescoba"))
			return null; // idempotente: la escoba directa ya se ha anotado
		List<Card> cards = Card.parseList(params.get("cards"), 1), hand = s.hand.get(user);
		if (cards.isEmpty() || !hand.contains(cards.get(0)))
			throw new GameServer.Fail("Carta incorrecta");
		List<Card> taken = cards.subList(1, cards.size());
		int sum = 0;
		for (Card c : cards)
			sum += c.value;
		for (Card c : taken)
			if (!s.table.contains(c) || taken.indexOf(c) != taken.lastIndexOf(c))
				throw new GameServer.Fail("Carta incorrecta");
		if (!taken.isEmpty() && sum != 15)
			throw new GameServer.Fail("Las cartas seleccionadas no suman 15 puntos");

		Card card = cards.get(0);
		long other = g.other(user);
		g.moves(user).clear();
		s.before.put(other, new ArrayList<Card>(s.table));
		g.moves(other).clear();
		g.moves(other).addAll(cards);
		hand.remove(card);
		if (cards.size() > 1) {
			s.table.removeAll(cards);
			s.won.get(user).addAll(cards);
			s.lastWinner = user;
			if (s.table.isEmpty())
				s.escobas.put(user, s.escobas.get(user) + 1);
		} else
			s.table.add(card);
		g.turn = other;
		if (hand.isEmpty() && s.hand.get(other).isEmpty() && s.deck.isEmpty())
			endRound(g, s);
		return null;
	}

	/** Both hands empty with cards in the deck: the reply to the last throw showed the deck before the deal, this fetch deals. */
	@Override
	public boolean fetch(Game g) {
		State s = (State) g.state;
		if (!s.hand.get(g.user1).isEmpty() || !s.hand.get(g.user2).isEmpty() || s.deck.isEmpty())
			return false;
		hands(g, s);
		return true;
	}

	/** The opening table: all 4 sum 15 (escoba) or two pairs of 15 (double), for the player without the turn. */
	private void directEscoba(Game g, State s) {
		s.direct = false;
		List<Card> t = s.table;
		int n = 0;
		if (t.get(0).value + t.get(1).value + t.get(2).value + t.get(3).value == 15)
			n = 1;
		else
			for (int i = 1; i < 4; i++) {
				int j = i == 1 ? 2 : 1, k = 6 - i - j; // los otros dos
				if (t.get(0).value + t.get(i).value == 15 && t.get(j).value + t.get(k).value == 15)
					n = 2;
			}
		if (n == 0)
			return;
		long p = g.other(g.turn);
		s.won.get(p).addAll(t);
		t.clear();
		s.escobas.put(p, s.escobas.get(p) + n);
		s.lastWinner = p;
	}

	private void endRound(Game g, State s) {
		if (s.lastWinner != 0)
			s.won.get(s.lastWinner).addAll(s.table);
		s.table.clear();
		long a = g.user1, b = g.user2;
		int[] pa = count(s.won.get(a)), pb = count(s.won.get(b));
		int ra = s.escobas.get(a), rb = s.escobas.get(b);
		for (int i = 0; i < 3; i++) { // cartas, oros, sietes
			ra += pa[i] > pb[i] ? 1 : 0;
			rb += pb[i] > pa[i] ? 1 : 0;
		}
		ra += pa[3];
		rb += pb[3];
		s.points.put(a, s.points.get(a) + ra);
		s.points.put(b, s.points.get(b) + rb);
	}

	/** cards, golds, sevens, 7 of golds (0/1). */
	private static int[] count(List<Card> won) {
		int[] c = {won.size(), 0, 0, 0};
		for (Card k : won) {
			c[1] += k.suit == -4 ? 1 : 0;
			c[2] += k.number == 7 ? 1 : 0;
			c[3] += k.suit == -4 && k.number == 7 ? 1 : 0;
		}
		return c;
	}

	@Override
	public boolean roundOver(Game g) {
		State s = (State) g.state;
		return allPlayed(s.hand, s.deck);
	}

	@Override
	public int points(Game g, long player) {
		return ((State) g.state).points.get(player);
	}

	@Override
	public void writeSide(Game g, long viewer, JSONObject game) throws JSONException {
		State s = (State) g.state;
		long other = g.other(viewer);
		List<Card> moves = g.moves(viewer);
		writeHands(g, viewer, game, s.hand, s.deck);
		JSONObject e = new JSONObject();
		e.put("myScores", scores(s, viewer));
		e.put("opponentScores", scores(s, other));
		e.put("tableCards", Card.json(moves.isEmpty() ? s.table : s.before.get(viewer)));
		e.put("myWinCardsSize", s.won.get(viewer).size());
		e.put("opponentWinCardsSize", s.won.get(other).size());
		e.put("lastWinner", s.lastWinner);
		game.put("escoba", e);
	}

	private static JSONObject scores(State s, long p) throws JSONException {
		int[] c = count(s.won.get(p));
		JSONObject o = new JSONObject();
		o.put("points", s.points.get(p));
		o.put("escobas", s.escobas.get(p));
		o.put("golds", c[1]);
		o.put("sevens", c[2]);
		o.put("guindis", c[3] == 1);
		return o;
	}
}
