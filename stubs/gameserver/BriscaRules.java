package gameserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game server: the rules of Brisca (type 4, group "briscas"), and the base of
 * {@link TuteRules}. Plain rules, as the client reads them:
 * - A shuffled 40-card deck; each player gets handSize() cards, the last card of the deck is the
 *   face-up sample (its suit is trumps) and is drawn last. deckSize counts it.
 * - Turns: the player with the turn plays; a trick goes to the higher trump, else to the higher card
 *   of the suit led (value, then number). The winner leads next and, while the deck lasts, both draw,
 *   the winner first.
 * - Sample exchange: on his turn, while the deck lasts, a player places the 7 of the sample suit (the
 *   2 if the sample is worth 0) beside the sample (putsamplecard, action 1) and may take it back
 *   (returnsamplecard). At the next draw the placed card becomes the sample and its owner gets the
 *   old sample (action 2, sampleCardChange = the old sample).
 * - A draw (stolenCard, haveToStole, action 2) is shown to a player until it is behind him: until his
 *   next action, or for the player whose card closed the trick, until the rival acts.
 * - Round end when both hands and the deck are empty: more pointsThisRound (values of the cards won)
 *   wins the round and one game point. The next round is started by the other player.
 */
public class BriscaRules implements Rules {

	/** One round of a game, and the game points. */
	static class State {
		Map<Long, List<Card>> hands = new HashMap<Long, List<Card>>();
		List<Card> deck; // face down, the sample last
		Card sample;
		List<Card> table = new ArrayList<Card>();
		Map<Long, List<Card>> before = new HashMap<Long, List<Card>>(); // table after the player's last action
		Map<Long, List<Card>> won = new HashMap<Long, List<Card>>();
		Map<Long, Integer> points = new HashMap<Long, Integer>();
		long starter, lastWinner, lastTurn;
		// last draw
		Map<Long, Card> stolen = new HashMap<Long, Card>();
		Set<Long> showDraw = new HashSet<Long>();
		long drawBy; // whose card closed the trick
		// sample exchange
		Card placed, swapped;
		long owner, swapOwner;
		// tute
		Map<Long, int[]> cantes = new HashMap<Long, int[]>(); // by suit: swords, cups, clubs, golds
		Map<Long, Integer> declared = new HashMap<Long, Integer>();
		int cante; // suit sung in the last trick
	}

	int handSize() {
		return 3;
	}

	String key() {
		return "brisca";
	}

	/** A cante asked with a play (Tute); throws to refuse it. */
	void declare(Game g, State s, long user, Card played, Map<String, String> p) throws GameServer.Fail {
	}

	/** After a trick (Tute: credits the cante). */
	void trickWon(State s, long winner) {
	}

	/** Points of the round beyond the cards won (Tute: cantes and the last trick). */
	int extra(State s, long player) {
		return 0;
	}

	/** More of the type's sub-object (Tute: cantes). */
	void writeMore(State s, long viewer, long rival, boolean draw, JSONObject o) throws JSONException {
	}

	@Override
	public void deal(Game g) {
		State old = (State) g.state;
		State s = new State();
		if (old != null)
			g.turn = g.other(old.starter);
		s.starter = g.turn;
		for (long q : new long[] {g.user1, g.user2}) {
			s.points.put(q, old == null ? 0 : old.points.get(q));
			s.hands.put(q, new ArrayList<Card>());
			s.won.put(q, new ArrayList<Card>());
			s.before.put(q, new ArrayList<Card>());
			s.cantes.put(q, new int[4]);
		}
		s.deck = Card.deck(g.type);
		for (int i = 0; i < handSize(); i++)
			for (long q : new long[] {g.turn, g.other(g.turn)})
				s.hands.get(q).add(s.deck.remove(0));
		s.sample = s.deck.get(s.deck.size() - 1);
		g.state = s;
	}

	@Override
	public void writeSide(Game g, long viewer, JSONObject game) throws JSONException {
		State s = (State) g.state;
		long rival = g.other(viewer);
		boolean draw = s.showDraw.contains(viewer);
		writeHands(g, viewer, game, s.hands, s.deck);
		JSONObject o = new JSONObject();
		o.put("myScores", scores(s, viewer));
		o.put("opponentScores", scores(s, rival));
		o.put("tableCards", Card.json(g.moves(viewer).isEmpty() ? s.table : s.before.get(viewer)));
		o.put("sampleCard", s.sample.json());
		if (s.placed != null) {
			o.put("sampleCardChange", s.placed.json());
			o.put("sampleCardOwner", s.owner);
			o.put("sampleCardAction", 1);
		} else if (draw && s.swapOwner != 0) {
			o.put("sampleCardChange", s.swapped.json());
			o.put("sampleCardOwner", s.swapOwner);
			o.put("sampleCardAction", 2);
		} else {
			o.put("sampleCardOwner", 0);
			o.put("sampleCardAction", 0);
		}
		if (draw)
			o.put("stolenCard", s.stolen.get(viewer).json());
		o.put("haveToStole", draw);
		o.put("lastWinner", s.lastWinner);
		o.put("lastTurn", s.lastTurn);
		writeMore(s, viewer, rival, draw, o);
		game.put(key(), o);
	}

	private JSONObject scores(State s, long player) throws JSONException {
		int[] n = new int[13];
		for (Card c : s.won.get(player))
			n[c.number]++;
		JSONObject o = new JSONObject();
		o.put("as", n[1]);
		o.put("threes", n[3]);
		o.put("kings", n[12]);
		o.put("knights", n[11]);
		o.put("jacks", n[10]);
		o.put("pointsThisRound", roundPoints(s, player));
		o.put("points", s.points.get(player));
		return o;
	}

	int roundPoints(State s, long player) {
		int p = extra(s, player);
		for (Card c : s.won.get(player))
			p += (int) c.value;
		return p;
	}

	@Override
	public boolean roundOver(Game g) {
		State s = (State) g.state;
		return allPlayed(s.hands, s.deck);
	}

	@Override
	public int points(Game g, long player) {
		return ((State) g.state).points.get(player);
	}

	@Override
	public String act(String action, Game g, long user, Map<String, String> params) throws Exception {
		State s = (State) g.state;
		List<Card> hand = s.hands.get(user);
		switch (action) {
			case "playgame": {
				Card c = Card.parse(params.get("card"), g.type);
				if (g.turn != user)
					throw new GameServer.Fail("No es tu turno");
				if (!hand.contains(c))
					throw new GameServer.Fail("No tienes esa carta");
				declare(g, s, user, c, params);
				hand.remove(c);
				s.table.add(c);
				s.lastTurn = user;
				acted(g, s, user);
				g.moves(g.other(user)).add(c);
				if (s.table.size() == 1)
					g.turn = g.other(user);
				else
					trick(g, s, user);
				s.before.put(user, new ArrayList<Card>(s.table));
				return null;
			}
			case "putsamplecard": {
				Card c = new Card(s.sample.suit, s.sample.value > 0 ? 7 : 2, g.type);
				if (g.turn != user || s.placed != null || s.deck.isEmpty())
					throw new GameServer.Fail("Ahora no puedes cambiar la muestra");
				if (!hand.remove(c))
					throw new GameServer.Fail("No tienes la carta para cambiar la muestra");
				s.placed = c;
				s.owner = user;
				break;
			}
			case "returnsamplecard":
				if (s.placed == null || s.owner != user)
					throw new GameServer.Fail("No tienes ninguna carta picada");
				hand.add(s.placed);
				s.placed = null;
				s.owner = 0;
				break;
			default:
				throw new GameServer.Fail("No existe " + key() + "s/" + action);
		}
		acted(g, s, user);
		s.before.put(user, new ArrayList<Card>(s.table));
		return "OK";
	}

	/** The player acts: his lastMovement is cleared, and a draw shown to him is behind him. */
	private void acted(Game g, State s, long user) {
		g.moves(user).clear();
		s.showDraw.remove(user);
		if (s.drawBy != user)
			s.showDraw.remove(s.drawBy);
	}

	/** The second card of the trick, played by user. */
	private void trick(Game g, State s, long user) {
		Card lead = s.table.get(0), card = s.table.get(1);
		boolean higher = card.suit == lead.suit ? card.value > lead.value || card.value == lead.value && card.number > lead.number
				: card.suit == s.sample.suit;
		long winner = higher ? user : g.other(user);
		s.won.get(winner).addAll(s.table);
		s.table.clear();
		s.lastWinner = winner;
		g.turn = winner;
		trickWon(s, winner);
		s.stolen.clear();
		s.showDraw.clear();
		s.swapOwner = 0;
		if (!s.deck.isEmpty()) {
			if (s.placed != null) { // the exchange
				s.deck.set(s.deck.size() - 1, s.placed);
				s.hands.get(s.owner).add(s.sample);
				s.swapped = s.sample;
				s.swapOwner = s.owner;
				s.sample = s.placed;
				s.placed = null;
				s.owner = 0;
			}
			for (long q : new long[] {winner, g.other(winner)}) {
				Card d = s.deck.remove(0);
				s.hands.get(q).add(d);
				s.stolen.put(q, d);
				s.showDraw.add(q);
			}
			s.drawBy = user;
		}
		if (roundOver(g)) {
			int a = roundPoints(s, winner), b = roundPoints(s, g.other(winner));
			if (a != b) {
				long best = a > b ? winner : g.other(winner);
				s.points.put(best, s.points.get(best) + 1);
			}
		}
	}
}
