package gameserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Stand-in for the game server: the shared record of one game. The core owns these fields; the rules of
 * the type keep their round and score state in {@link #state} and write {@link #turn} and
 * {@link #moves(long)}.
 */
public class Game {
	public long id;
	public int type; // 1 Escoba, 2 Tute, 3 Cinquillo, 4 Brisca
	public long user1; // the creator
	public long user2;
	public int status; // 1 invitation, 2 playing, 3 ended, 4 abandoned, 5 expired
	public long turn; // id of the player to move
	public int countRound; // state version: the core adds 1 on every change
	public long confirmation1, confirmation2; // who confirmed the round end (0 none)
	public int pointsForGame;
	public boolean express;
	public String time;
	public long idCreatedBy, idAbortedBy;
	/** Per viewer: the opponent's moves since the viewer's own last action. */
	public Map<Long, List<Card>> lastMovement = new HashMap<Long, List<Card>>();
	/** The rules' state (null until the first deal). */
	public Object state;

	// chat and list data, core only
	List<JSONObject> messages = new ArrayList<JSONObject>();
	Set<Long> pending = new HashSet<Long>(); // viewers with unread messages
	Set<Long> blocked = new HashSet<Long>(); // players who blocked this chat
	Set<Long> hidden = new HashSet<Long>(); // players who deleted this finished game from their list

	/** The other player. */
	public long other(long user) {
		return user == user1 ? user2 : user1;
	}

	/** The viewer's lastMovement list (made empty when missing). */
	public List<Card> moves(long viewer) {
		List<Card> m = lastMovement.get(viewer);
		if (m == null) {
			m = new ArrayList<Card>();
			lastMovement.put(viewer, m);
		}
		return m;
	}
}
