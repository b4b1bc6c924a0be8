package gameserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game server: the rules of the Cinquillo (type 3, group "cinquillos"), plain, two players.
 * 10 cards each and 20 to draw; the holder of the 5 of golds opens with it; then a 5, or a card next to
 * either end of its suit's run; who cannot play passes and draws one card. The round ends when a hand is
 * empty: its player scores 5 plus the cards left in the other hand.
 */
public class CinquilloRules implements Rules {

	static final int[] ORDER = {-4, -2, -1, -3}; // golds, cups, swords, clubs
	static final Comparator<Card> HAND = Comparator.comparingInt((Card c) -> suitIndex(c.suit)).thenComparingDouble(c -> c.value);

	static class State {
		List<Card> deck;
		Map<Long, List<Card>> hand = new HashMap<Long, List<Card>>();
		Map<Integer, List<Card>> runs = new HashMap<Integer, List<Card>>(); // by suit, ascending
		Map<Long, Card> stolen = new HashMap<Long, Card>(); // drew on his last pass
		Set<Long> opponentDrew = new HashSet<Long>(); // viewers whose rival drew since they last acted
		Map<Long, Integer> points = new HashMap<Long, Integer>();
	}

	static int suitIndex(int suit) {
		for (int i = 0; i < 4; i++)
			if (ORDER[i] == suit)
				return i;
		return 4;
	}

	@Override
	public void deal(Game g) {
		State old = (State) g.state, s = new State();
		s.deck = Card.deck(3);
		for (long p : new long[] {g.user1, g.user2}) {
			s.points.put(p, old == null ? 0 : old.points.get(p));
			List<Card> h = new ArrayList<Card>(s.deck.subList(0, 10));
			s.deck.subList(0, 10).clear();
			h.sort(HAND);
			s.hand.put(p, h);
			if (h.contains(new Card(-4, 5, 3)))
				g.turn = p;
		}
		for (int suit : ORDER)
			s.runs.put(suit, new ArrayList<Card>());
		g.state = s;
	}

	/** The card may be played now: the 5 of golds first, then a 5 or the next card at either end of its run. */
	private static boolean fits(State s, List<Card> hand, Card c) {
		boolean empty = true;
		for (List<Card> r : s.runs.values())
			empty &= r.isEmpty();
		Card five = new Card(-4, 5, 3);
		if (empty && hand.contains(five))
			return c.equals(five);
		List<Card> run = s.runs.get(c.suit);
		if (c.number == 5)
			return true;
		return !run.isEmpty() && (c.value == run.get(0).value - 1 || c.value == run.get(run.size() - 1).value + 1);
	}

	@Override
	public String act(String action, Game g, long user, Map<String, String> params) throws Exception {
		State s = (State) g.state;
		if (!action.equals("playgame") && !action.equals("pass"))
			throw new GameServer.Fail("Acción desconocida");
		if (g.turn != user)
			throw new GameServer.Fail("No es tu turno");
		List<Card> hand = s.hand.get(user);
		long other = g.other(user);
		if (action.equals("playgame")) {
			Card c = Card.parse(params.get("card"), 3);
			if (!hand.contains(c) || !fits(s, hand, c))
				throw new GameServer.Fail("No puedes tirar esa carta");
			hand.remove(c);
			List<Card> run = s.runs.get(c.suit);
			run.add(run.isEmpty() || c.value > run.get(0).value ? run.size() : 0, c);
			g.moves(other).add(c);
			if (hand.isEmpty())
				s.points.put(user, s.points.get(user) + 5 + s.hand.get(other).size());
		} else
			for (Card c : hand)
				if (fits(s, hand, c))
					throw new GameServer.Fail("Tienes cartas para tirar");
		g.moves(user).clear();
		s.stolen.remove(user);
		s.opponentDrew.remove(user);
		if (action.equals("pass") && !s.deck.isEmpty()) {
			Card c = s.deck.remove(0);
			hand.add(c);
			hand.sort(HAND);
			s.stolen.put(user, c);
			s.opponentDrew.add(other);
		}
		g.turn = other;
		return null;
	}

	@Override
	public boolean roundOver(Game g) {
		State s = (State) g.state;
		return s.hand.get(g.user1).isEmpty() || s.hand.get(g.user2).isEmpty();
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
		JSONObject c = new JSONObject();
		c.put("myScores", s.points.get(viewer));
		c.put("opponentScores", s.points.get(other));
		String[] keys = {"arrayGolds", "arrayCups", "arraySwords", "arrayClubs"};
		for (int i = 0; i < 4; i++) {
			List<Card> run = new ArrayList<Card>(s.runs.get(ORDER[i]));
			run.removeAll(moves); // the table as it was before the rival's card
			c.put(keys[i], Card.json(run));
		}
		if (s.stolen.containsKey(viewer))
			c.put("stolenCard", s.stolen.get(viewer).json());
		c.put("IHaveToStole", s.stolen.containsKey(viewer));
		c.put("opponentHaveToStole", s.opponentDrew.contains(viewer));
		game.put("cinquillo", c);
	}
}
