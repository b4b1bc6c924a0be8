package gameserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game server: a Spanish card as the protocol sends it, {"suit","number","value"}.
 * suit -1 swords, -2 cups, -3 clubs, -4 golds; number 1-7, 10-12; value by game type.
 * Two cards are equal when suit and number match (value is left out).
 */
public class Card {
	public static final int[] SUITS = {-1, -2, -3, -4};
	public static final int[] NUMBERS = {1, 2, 3, 4, 5, 6, 7, 10, 11, 12};

	public final int suit;
	public final int number;
	public final double value;

	public Card(int suit, int number, int type) {
		this.suit = suit;
		this.number = number;
		this.value = value(number, type);
	}

	/** type 1 Escoba, 3 Cinquillo: face, 10->8, 11->9, 12->10; type 2 Tute, 4 Brisca: 1->11, 3->10, 12->4, 11->3, 10->2, else 0. */
	public static double value(int number, int type) {
		if (type == 1 || type == 3)
			return number <= 7 ? number : number - 2;
		switch (number) {
			case 1: return 11;
			case 3: return 10;
			case 12: return 4;
			case 11: return 3;
			case 10: return 2;
			default: return 0;
		}
	}

	/** The 40 cards, shuffled. */
	public static List<Card> deck(int type) {
		List<Card> deck = new ArrayList<Card>();
		for (int s : SUITS)
			for (int n : NUMBERS)
				deck.add(new Card(s, n, type));
		Collections.shuffle(deck, GameServer.random);
		return deck;
	}

	public JSONObject json() throws JSONException {
		JSONObject o = new JSONObject();
		o.put("suit", suit);
		o.put("number", number);
		o.put("value", value);
		return o;
	}

	public static JSONArray json(List<Card> cards) throws JSONException {
		JSONArray a = new JSONArray();
		for (Card c : cards)
			a.put(c.json());
		return a;
	}

	/** A card param ({"suit","number","value"} as text); the value is recomputed for the type. */
	public static Card parse(String text, int type) throws GameServer.Fail {
		try {
			return parse(new JSONObject(text), type);
		} catch (Exception e) {
			throw new GameServer.Fail("Carta incorrecta");
		}
	}

	/** A cards param (a JSON array of cards as text). */
	public static List<Card> parseList(String text, int type) throws GameServer.Fail {
		try {
			JSONArray a = new JSONArray(text);
			List<Card> cards = new ArrayList<Card>();
			for (int i = 0; i < a.length(); i++)
				cards.add(parse(a.getJSONObject(i), type));
			return cards;
		} catch (GameServer.Fail f) {
			throw f;
		} catch (Exception e) {
			throw new GameServer.Fail("Carta incorrecta");
		}
	}

	private static Card parse(JSONObject o, int type) throws Exception {
		Card c = new Card(o.getInt("suit"), o.getInt("number"), type);
		if (c.suit > -1 || c.suit < -4 || (c.number > 7 && c.number < 10) || c.number < 1 || c.number > 12)
			throw new GameServer.Fail("Carta incorrecta");
		return c;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Card && ((Card) o).suit == suit && ((Card) o).number == number;
	}

	@Override
	public int hashCode() {
		return suit * 100 + number;
	}

	@Override
	public String toString() {
		return suit + ":" + number;
	}
}
