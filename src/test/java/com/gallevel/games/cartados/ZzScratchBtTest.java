package com.gallevel.games.cartados;

import static com.gallevel.games.cartados.EscobaActivityTest.shown;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.gallevel.games.cartados.models.CardModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ZzScratchBtTest {
	static final long ME = 1, RIVAL = 2, GAME = 3;

	@Test public void brisca() throws Exception { run(4, 37); }
	@Test public void brisca2() throws Exception { run(4, 55); }
	@Test public void tute() throws Exception { run(2, 189); }
	@Test public void tute2() throws Exception { run(2, 146); }

	void run(int type, long seed) throws Exception {
		BriscaActivityTest.newGame(type, 2, seed);
		Class<? extends android.app.Activity> cls = type == 4 ? BriscaActivity.class : TuteActivity.class;
		android.app.Activity screen = AppHost.launch(cls, new Intent(AppHost.app(), cls).putExtra("idGame", GAME));
		settle(screen);
		Random r = new Random(seed);
		String key = type == 4 ? "brisca" : "tute", grp = type == 4 ? "briscas/" : "tutes/";
		for (int step = 0; step < 60; step++) {
			JSONObject g = BriscaActivityTest.game(ME);
			if (g.getJSONArray("myHand").length() + g.getInt("opponentHandSize") == 0) break;
			long turn = g.getLong("turn");
			check(screen, type, g, step);
			if (turn == ME) {
				// maybe place the sample card
				if (g.getInt("deckSize") > 0) {
					JSONObject s = g.getJSONObject(key).getJSONObject("sampleCard");
					List<CardModel> hand = hand(screen, type);
					for (int i = 0; i < hand.size(); i++)
						if (hand.get(i).suit == s.getInt("suit") && hand.get(i).number == (s.getDouble("value") > 0 ? 7 : 2) && g.getJSONObject(key).optInt("sampleCardAction") != 1) {
							System.out.println("ME places " + hand.get(i).nameImage());
							BriscaActivityTest.drag(my(screen, type).get(i), screen.findViewById(R.id.imagenBaraja), true);
							ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogOkCancel).performClick();
							AppHost.waitFor(() -> { AppHost.pass(1); return false; });
							break;
						}
				}
				List<CardModel> hand = hand(screen, type);
				int i = r.nextInt(hand.size());
				if (type == 2) for (int k = 0; k < hand.size(); k++) if (legal((TuteActivity) screen, (i + k) % hand.size())) { i = (i + k) % hand.size(); break; }
				System.out.println("ME plays " + hand.get(i).nameImage() + " of " + names(hand));
				if (type == 2) { TuteActivity ts = (TuteActivity) screen; for (int su = 1; su <= 4; su++) { boolean k = false, n = false; for (int q = 0; q < hand.size(); q++) { if (q == i) continue; CardModel x = hand.get(q); if (x.suit == -su && x.number == 12) k = true; if (x.suit == -su && x.number == 11) n = true; } if (k && n && ts.tute.myCantes.get(su - 1) == 0 && ts.tute.opponentCantes.get(su - 1) == 0 && ts.tute.game.deckSize > 0) { ts.tuteSpinner.setSelection(su); System.out.println("ME sings " + su); } } }
				BriscaActivityTest.play(screen, my(screen, type).get(i));
				settle(screen);
				if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && AppHost.dialogText().contains("Error")) {
					System.out.println("refused: " + AppHost.dialogText());
					ShadowDialog.getLatestDialog().dismiss();
					// play a legal one through the server instead
					JSONArray h = BriscaActivityTest.game(ME).getJSONArray("myHand");
					throw new AssertionError("refused");
				}
			} else {
				JSONObject rg = BriscaActivityTest.game(RIVAL);
				if (true) {
					JSONObject res = AppHost.call(grp + "putsamplecard", "idGame", GAME, "idUser", RIVAL);
					if (res.has("response")) System.out.println("RIVAL places");
				}
				JSONArray hand = BriscaActivityTest.game(RIVAL).getJSONArray("myHand");
				JSONObject c = hand.getJSONObject(r.nextInt(hand.length()));
				String cante = "0";
				if (type == 2) for (int su = -1; su >= -4; su--) { boolean k = false, n = false; for (int q = 0; q < hand.length(); q++) { JSONObject x = hand.getJSONObject(q); if (x.getInt("suit") == su && x.getInt("number") == 12 && x != c) k = true; if (x.getInt("suit") == su && x.getInt("number") == 11 && x != c) n = true; } if (k && n) cante = "" + su; }
				System.out.println("RIVAL plays " + c + " cante " + cante);
				String res = AppHost.call(grp + "playgame", "idGame", GAME, "idUser", RIVAL, "card", c, "suitCante", cante).toString();
				if (!res.startsWith("{\"game")) res = AppHost.call(grp + "playgame", "idGame", GAME, "idUser", RIVAL, "card", c, "suitCante", "0").toString();
				System.out.println(res.substring(0, 40));
				BriscaActivityTest.notifyMove(GAME, RIVAL);
				settle(screen);
			}
		}
		System.out.println("END dialog: " + AppHost.dialogText());
	}

	static boolean legal(TuteActivity s, int p) {
		if (s.tute.game.deckSize == 0 && s.tute.table.size() == 1) return s.throwCardInFinal(p);
		if (s.tute.table.size() == 1 && s.tute.table.get(0).suit == s.tute.sampleCard.suit) { int ok = s.throwCardSuit(p); return ok == 0 || ok == 2 && s.tute.sampleCardOwner != AppData.getInstance().user.idUser; }
		return true;
	}

	static List<CardModel> hand(android.app.Activity s, int type) {
		return type == 4 ? ((BriscaActivity) s).brisca.game.myHand : ((TuteActivity) s).tute.game.myHand;
	}
	static List<? extends android.widget.ImageView> my(android.app.Activity s, int type) {
		return type == 4 ? ((BriscaActivity) s).arrayMyImages : ((TuteActivity) s).arrayMyImages;
	}
	static List<String> names(List<CardModel> h) { List<String> n = new ArrayList<>(); for (CardModel c : h) n.add(c.nameImage()); return n; }

	void check(android.app.Activity s, int type, JSONObject g, int step) throws Exception {
		List<String> server = new ArrayList<>();
		JSONArray h = g.getJSONArray("myHand");
		for (int i = 0; i < h.length(); i++) server.add(CardModel.createFromJSONObject(h.getJSONObject(i)).nameImage());
		List<String> screenHand = shown(my(s, type));
		List<String> his = shown(type == 4 ? ((BriscaActivity) s).arrayHisImages : ((TuteActivity) s).arrayHisImages);
		Collections.sort(server); List<String> sh = new ArrayList<>(screenHand); Collections.sort(sh);
		String msg = "step " + step + " server " + server + " screen " + screenHand + " his " + his.size() + "/" + g.getInt("opponentHandSize") + " deck " + g.getInt("deckSize");
		JSONObject sub = g.getJSONObject(type == 4 ? "brisca" : "tute");
		String sample = type == 4 ? ((BriscaActivity) s).sampleImage.name : ((TuteActivity) s).sampleImage.name;
		msg += " sample " + sample + "/" + CardModel.createFromJSONObject(sub.getJSONObject("sampleCard")).nameImage() + " cantes " + sub.optJSONObject("myCantes") + sub.optJSONObject("opponentCantes") + " pts " + sub.getJSONObject("myScores").getInt("pointsThisRound") + "/" + sub.getJSONObject("opponentScores").getInt("pointsThisRound");
		if (g.getInt("deckSize") > 0 && !CardModel.createFromJSONObject(sub.getJSONObject("sampleCard")).nameImage().equals(sample)) System.out.println("MISMATCH sample");
		System.out.println(msg);
		if (!server.equals(sh) || his.size() != g.getInt("opponentHandSize")) System.out.println("MISMATCH " + msg);
	}

	void settle(android.app.Activity screen) {
		boolean ok = AppHost.waitFor(() -> { AppHost.pass(1);
			boolean doing = screen instanceof BriscaActivity ? ((BriscaActivity) screen).isDoing : ((TuteActivity) screen).isDoing;
			return !doing; });
		if (!ok) System.out.println("NOT SETTLED");
	}
}
