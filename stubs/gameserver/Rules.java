package gameserver;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game server: the rules of one game type, plugged into the core.
 *
 * A type's rules are the class gameserver.EscobaRules (type 1, group "escobas"), TuteRules (2, "tutes"),
 * CinquilloRules (3, "cinquillos") or BriscaRules (4, "briscas"), public with a public no-argument
 * constructor; the core finds it by that name (one instance) and answers "Tipo de partida no disponible"
 * while it is missing. Cards: see {@link Card} (values by type, deck(type), parse/parseList of params).
 *
 * What the core does around the rules (g.user1 is the creator):
 * - Game start (games/confirm of an invitation, games/createrandom): status 2, turn = creator, deal(g), touch.
 * - Request <group>/<action>: the core checks game, player and type, requires status 2, calls act(); then
 *   touch (countRound + 1, time) and, if roundOver(g) and points(g, one of them) >= pointsForGame,
 *   ends the game: status 3 and the users' scores (more points wins, equal points is a draw).
 * - games/confirmation (status 2 and roundOver, or status 3): records the player in confirmation1, then
 *   confirmation2. When both confirmed a status-2 game: confirmations to 0, every lastMovement cleared,
 *   deal(g) for the next round, touch, "YES". Otherwise "NO".
 * - games/getone: first, for a game in play, fetch(g), and touch when it changed the game; then the common
 *   fields plus myHand [], deckSize 0, opponentHandSize 0, lastMovement []; then, once g.state != null,
 *   writeSide(g, viewer, json) (also for status 3 and 4).
 * - games/leave: status 4, idAbortedBy, a defeat for the leaver and a win for the rival; the rules are not
 *   called. The rules never set g.status.
 */
public interface Rules {
	/** Deals a round: g.state == null on the first (make it; game points start at 0), later rounds keep the game points. Sets hands, deck, table and g.turn. */
	void deal(Game g);

	/** Puts myHand, deckSize, opponentHandSize, lastMovement (g.moves(viewer)) and the type's sub-object ("escoba", "tute", "cinquillo", "brisca") into game, as the viewer sees them. */
	void writeSide(Game g, long viewer, JSONObject game) throws JSONException;

	/** A change that waits for the next games/getone of either player; true when it changed the game. */
	default boolean fetch(Game g) {
		return false;
	}

	/** The round is over (the client then shows the round dialog and sends games/confirmation). */
	boolean roundOver(Game g);

	/** The player's game points (what the client compares at the end: myScores.points; Cinquillo myScores). */
	int points(Game g, long player);

	/**
	 * A play: action of the group (e.g. "playgame"), by user (a player of g) with the request params.
	 * Returns null to answer {"game": g as user sees it}, or a text to answer {"response": text}.
	 * Throw GameServer.Fail("mensaje") for a refused move (error reply, nothing changed).
	 */
	String act(String action, Game g, long user, Map<String, String> params) throws Exception;

	/** For writeSide: myHand, deckSize, opponentHandSize and lastMovement, from the hands by player and the deck. */
	default void writeHands(Game g, long viewer, JSONObject game, Map<Long, List<Card>> hands, List<Card> deck) throws JSONException {
		game.put("myHand", Card.json(hands.get(viewer)));
		game.put("deckSize", deck.size());
		game.put("opponentHandSize", hands.get(g.other(viewer)).size());
		game.put("lastMovement", Card.json(g.moves(viewer)));
	}

	/** Every card is played: the deck and both hands are empty. */
	default boolean allPlayed(Map<Long, List<Card>> hands, List<Card> deck) {
		boolean empty = deck.isEmpty();
		for (List<Card> h : hands.values())
			empty &= h.isEmpty();
		return empty;
	}
}
