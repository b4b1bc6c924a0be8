package gameserver;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game server: the rules of Tute (type 2, group "tutes"): Brisca ({@link BriscaRules})
 * with 8 cards each, plus:
 * - Cantes: a play may carry suitCante (-1..-4, 0 none) when the player holds the knight and the king
 *   of that suit besides the card played, the deck lasts and nobody sang that suit this round. If he
 *   wins that trick it scores 20 (40 in the sample suit): myCantes/opponentCantes, and
 *   canteDoneThisTurn while the draw is shown. Cantes count in pointsThisRound.
 * - The last trick scores 10 more.
 * - Following suit is the client's own check.
 */
public class TuteRules extends BriscaRules {

	private static final String[] SUITS = {"swords", "cups", "clubs", "golds"};

	@Override
	int handSize() {
		return 8;
	}

	@Override
	String key() {
		return "tute";
	}

	@Override
	void declare(Game g, State s, long user, Card played, Map<String, String> p) throws GameServer.Fail {
		String text = p.get("suitCante");
		int suit = text == null || text.trim().isEmpty() ? 0 : Integer.parseInt(text.trim());
		if (suit == 0)
			return;
		Card knight = new Card(suit, 11, 2), king = new Card(suit, 12, 2);
		if (suit < -4 || suit > -1 || s.deck.isEmpty() || s.cantes.get(user)[-suit - 1] != 0 || s.cantes.get(g.other(user))[-suit - 1] != 0
				|| played.equals(knight) || played.equals(king) || !s.hands.get(user).contains(knight) || !s.hands.get(user).contains(king))
			throw new GameServer.Fail("No puedes cantar en ese palo");
		s.declared.put(user, suit);
	}

	@Override
	void trickWon(State s, long winner) {
		Integer suit = s.declared.get(winner);
		s.cante = suit == null ? 0 : suit;
		if (suit != null)
			s.cantes.get(winner)[-suit - 1] = suit == s.sample.suit ? 40 : 20;
		s.declared.clear();
	}

	@Override
	int extra(State s, long player) {
		int p = 0;
		for (int c : s.cantes.get(player))
			p += c;
		return allPlayed(s.hands, s.deck) && s.lastWinner == player ? p + 10 : p;
	}

	@Override
	void writeMore(State s, long viewer, long rival, boolean draw, JSONObject o) throws JSONException {
		o.put("myCantes", cantes(s.cantes.get(viewer)));
		o.put("opponentCantes", cantes(s.cantes.get(rival)));
		o.put("canteDoneThisTurn", draw ? s.cante : 0);
	}

	private static JSONObject cantes(int[] c) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < 4; i++)
			o.put(SUITS[i], c[i]);
		return o;
	}
}
