/*
 * Holds one tute game's state: a shared GameModel, both sides' scores, the cards on the table,
 * per-suit cante counts, the sample card and the fields tied to it, and the last winner and turn.
 * createFromJSONObject builds it from a JSON object, parseStructure describes its setters, and
 * writeToParcel flattens it in a fixed order. The preference helpers keep the player's own hand in
 * the MyPreferences store under a per-game key. saveMyHandToPreferences writes the hand,
 * loadMyHandFromPreferences reads it back, and either removal helper deletes it.
 */
package com.gallevel.games.cartados.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.gallevel.games.cartados.baseProxy.ParseableVO;
import com.gallevel.games.cartados.baseProxy.ParseableVOParam;
import com.gallevel.games.cartados.baseProxy.ParseableVOParamType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class TuteModel implements Parcelable, ParseableVO
{
	/**
	 * Shared game data, read from the same top-level JSON object as the tute fields. The hand
	 * helpers take the game id and getMyHand from it, so it must be set before they are called.
	 */
	public GameModel game;

	public ScoreTuteModel myScores;
	public ScoreTuteModel opponentScores;

	/**
	 * Table cards in the order the JSON array lists them, with non-object entries left out.
	 */
	public ArrayList<CardModel> table;
	/**
	 * Four cante counts in the fixed order swords, cups, clubs, golds, at indexes 0 to 3. The
	 * field stays null until the JSON carries the key.
	 */
	public ArrayList<Integer> myCantes;
	public ArrayList<Integer> opponentCantes;
	public int canteDoneThisTurn;
	public CardModel sampleCard;
	public CardModel sampleCardChange;
	/**
	 * Owner id and action code of the sample card. Both stay 0 when the JSON omits them or sets
	 * them to null.
	 */
	public long sampleCardOwner;
	public int sampleCardAction;
	public CardModel stolenCard;
	public boolean haveToStole;

	public long lastWinner;
	public long lastTurn;

	/**
	 * Builds the model in two stages: the game part from the whole object, then the tute fields
	 * from its nested "tute" object. JSONObject.isNull is true for a missing key and for an
	 * explicit null alike. In either case each guarded field keeps its Java default of null, 0 or
	 * false.
	 */
	public static TuteModel createFromJSONObject(JSONObject theJSON)
	{
		TuteModel tute = new TuteModel();

		GameModel game = GameModel.createFromJSONObject(theJSON);
		tute.setGame(game);

		// aborted games and games in status 5 carry no tute data
		if(tute.game.idAbortedBy != 0 || tute.game.status == GameModel.GAME_EXPIRED )
			return tute;

		// Everything below expects the nested "tute" object to be present for games that reach
		// this point.
		JSONObject theTuteJSON = theJSON.optJSONObject("tute");

		if(!theTuteJSON.isNull("myScores"))
		{
			JSONObject myScoresJSON = theTuteJSON.optJSONObject("myScores");
			tute.setMyScores(ScoreTuteModel.createFromJSONObject(myScoresJSON));			
		}

		if(!theTuteJSON.isNull("opponentScores"))
		{
			JSONObject opponentScoresJSON = theTuteJSON.optJSONObject("opponentScores");
			tute.setOpponentScores(ScoreTuteModel.createFromJSONObject(opponentScoresJSON));						
		}

		if(!theTuteJSON.isNull("tableCards"))
		{
			ArrayList<CardModel> tableCardList = new ArrayList<CardModel>();
			JSONArray tableCardsJSON = theTuteJSON.optJSONArray("tableCards");
			// optJSONObject returns null for entries that are not objects, and those are skipped,
			// so the list can be shorter than the array. For example, [card, 5, card] yields two
			// cards.
			for (int i = 0; i < tableCardsJSON.length(); i++)
			{
				// Get the current object from the JSONArray
				JSONObject cardJSON = tableCardsJSON.optJSONObject(i);
				if(cardJSON != null)
				{
					CardModel cardModel = CardModel.createFromJSONObject(cardJSON);
					tableCardList.add(cardModel);
				}
			}
			tute.setTable(tableCardList);			
		}

		if(!theTuteJSON.isNull("myCantes"))
		{
			// optInt gives 0 for a missing suit key, so the list always has four entries. For
			// example, {"cups":1} becomes [0, 1, 0, 0].
			ArrayList<Integer> myCantesList = new ArrayList<Integer>();
			JSONObject myCantesJSON = theTuteJSON.optJSONObject("myCantes");
			myCantesList.add(myCantesJSON.optInt("swords"));
			myCantesList.add(myCantesJSON.optInt("cups"));
			myCantesList.add(myCantesJSON.optInt("clubs"));
			myCantesList.add(myCantesJSON.optInt("golds"));
			tute.setMyCantes(myCantesList);
		}

		if(!theTuteJSON.isNull("opponentCantes"))
		{
			// Same four-entry layout and suit order as myCantes, read from "opponentCantes".
			ArrayList<Integer> opponentCantesList = new ArrayList<Integer>();
			JSONObject myCantesJSON = theTuteJSON.optJSONObject("opponentCantes");
			opponentCantesList.add(myCantesJSON.optInt("swords"));
			opponentCantesList.add(myCantesJSON.optInt("cups"));
			opponentCantesList.add(myCantesJSON.optInt("clubs"));
			opponentCantesList.add(myCantesJSON.optInt("golds"));
			tute.setOpponentCantes(opponentCantesList);
		}

		if(!theTuteJSON.isNull("canteDoneThisTurn"))
		{
			tute.setCanteDoneThisTurn(theTuteJSON.optInt("canteDoneThisTurn"));
		}

		if(!theTuteJSON.isNull("sampleCard"))
		{
			tute.setSampleCard(CardModel.createFromJSONObject(theTuteJSON.optJSONObject("sampleCard")));
		}

		if(!theTuteJSON.isNull("sampleCardChange"))
		{
			tute.setSampleCardChange(CardModel.createFromJSONObject(theTuteJSON.optJSONObject("sampleCardChange")));
		}

		if(!theTuteJSON.isNull("sampleCardOwner"))
		{
			tute.setSampleCardOwner(theTuteJSON.optLong("sampleCardOwner"));
		}

		if(!theTuteJSON.isNull("sampleCardAction"))
		{
			tute.setSampleCardAction(theTuteJSON.optInt("sampleCardAction"));
		}

		if(!theTuteJSON.isNull("stolenCard"))
		{
			tute.setStolenCard(CardModel.createFromJSONObject(theTuteJSON.optJSONObject("stolenCard")));
		}

		if(!theTuteJSON.isNull("haveToStole"))
		{
			tute.setHaveToStole(theTuteJSON.optBoolean("haveToStole"));
		}

		if(!theTuteJSON.isNull("lastWinner"))
		{
			tute.setLastWinner(theTuteJSON.optLong("lastWinner"));
		}

		if(!theTuteJSON.isNull("lastTurn"))
		{
			tute.setLastTurn(theTuteJSON.optLong("lastTurn"));
		}

		return tute;
	}

	/**
	 * Returns one descriptor per mapped property, each pairing a value type, the setter name and a
	 * key. The type is either a primitive tag or a model class name. The keys here are the field
	 * names, such as "table", not the JSON names that createFromJSONObject reads, such as
	 * "tableCards".
	 */
	@Override
	public ArrayList<ParseableVOParam> parseStructure() 
	{
		ArrayList<ParseableVOParam> paramsList = new ArrayList<ParseableVOParam>();

		paramsList.add(new ParseableVOParam(GameModel.class.getName(), 
				"setGame", 
				"game"));

		paramsList.add(new ParseableVOParam(ScoreTuteModel.class.getName(), 
				"setMyScores", 
				"myScores"));

		paramsList.add(new ParseableVOParam(ScoreTuteModel.class.getName(), 
				"setOpponentScores", 
				"opponentScores"));

		paramsList.add(new ParseableVOParam(CardModel.class.getName(), 
				"setTable", 
				"table"));

		// The cante lists are tagged INT, their element type, even though their setters take an
		// ArrayList.
		paramsList.add(new ParseableVOParam(ParseableVOParamType.INT, 
				"setMyCantes", 
				"myCantes"));

		paramsList.add(new ParseableVOParam(ParseableVOParamType.INT, 
				"setOpponentCantes", 
				"opponentCantes"));

		paramsList.add(new ParseableVOParam(ParseableVOParamType.INT, 
				"setCanteDoneThisTurn", 
				"canteDoneThisTurn"));

		paramsList.add(new ParseableVOParam(CardModel.class.getName(), 
				"setSampleCard", 
				"sampleCard"));

		paramsList.add(new ParseableVOParam(CardModel.class.getName(), 
				"setSampleCardChange", 
				"sampleCardChange"));

		paramsList.add(new ParseableVOParam(ParseableVOParamType.LONG, 
				"setSampleCardOwner", 
				"sampleCardOwner"));

		paramsList.add(new ParseableVOParam(ParseableVOParamType.INT, 
				"setSampleCardAction", 
				"sampleCardAction"));

		paramsList.add(new ParseableVOParam(CardModel.class.getName(), 
				"setStolenCard", 
				"stolenCard"));

		paramsList.add(new ParseableVOParam(ParseableVOParamType.BOOL, 
				"setHaveToStole", 
				"haveToStole"));

		paramsList.add(new ParseableVOParam(ParseableVOParamType.LONG, 
				"setLastWinner", 
				"lastWinner"));

		paramsList.add(new ParseableVOParam(ParseableVOParamType.LONG, 
				"setLastTurn", 
				"lastTurn"));

		return paramsList;
	}

	public GameModel getGame() {
		return game;
	}
	public void setGame(GameModel game) {
		this.game = game;
	}
	public ScoreTuteModel getMyScores() {
		return myScores;
	}
	public void setMyScores(ScoreTuteModel myScores) {
		this.myScores = myScores;
	}
	public ScoreTuteModel getOpponentScores() {
		return opponentScores;
	}
	public void setOpponentScores(ScoreTuteModel opponentScores) {
		this.opponentScores = opponentScores;
	}
	public ArrayList<CardModel> getTable() {
		return table;
	}
	public void setTable(ArrayList<CardModel> table) {
		this.table = table;
	}
	public ArrayList<Integer> getMyCantes() {
		return myCantes;
	}
	public void setMyCantes(ArrayList<Integer> myCantes) {
		this.myCantes = myCantes;
	}
	public ArrayList<Integer> getOpponentCantes() {
		return opponentCantes;
	}
	public void setOpponentCantes(ArrayList<Integer> opponentCantes) {
		this.opponentCantes = opponentCantes;
	}
	public int getCanteDoneThisTurn() {
		return canteDoneThisTurn;
	}
	public void setCanteDoneThisTurn(int canteDoneThisTurn) {
		this.canteDoneThisTurn = canteDoneThisTurn;
	}
	public CardModel getSampleCard() {
		return sampleCard;
	}
	public void setSampleCard(CardModel sampleCard) {
		this.sampleCard = sampleCard;
	}
	public CardModel getSampleCardChange() {
		return sampleCardChange;
	}
	public void setSampleCardChange(CardModel sampleCardChange) {
		this.sampleCardChange = sampleCardChange;
	}
	public long getSampleCardOwner() {
		return sampleCardOwner;
	}
	public void setSampleCardOwner(long sampleCardOwner) {
		this.sampleCardOwner = sampleCardOwner;
	}
	public int getSampleCardAction() {
		return sampleCardAction;
	}
	public void setSampleCardAction(int sampleCardAction) {
		this.sampleCardAction = sampleCardAction;
	}
	public CardModel getStolenCard() {
		return stolenCard;
	}
	public void setStolenCard(CardModel stolenCard) {
		this.stolenCard = stolenCard;
	}
	public boolean isHaveToStole() {
		return haveToStole;
	}
	public void setHaveToStole(boolean haveToStole) {
		this.haveToStole = haveToStole;
	}
	public long getLastWinner() {
		return lastWinner;
	}
	public void setLastWinner(long lastWinner) {
		this.lastWinner = lastWinner;
	}
	public long getLastTurn() {
		return lastTurn;
	}
	public void setLastTurn(long lastTurn) {
		this.lastTurn = lastTurn;
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}

	/**
	 * Writes every field in a fixed order with a fixed encoding, and any reader must follow both
	 * exactly. game and the three single cards go as Parcelables, the scores through writeValue,
	 * the table as a typed list, and the cantes as plain lists. A new field has to be written and
	 * read at the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeParcelable(game, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeValue(this.myScores);
		dest.writeValue(this.opponentScores);
		dest.writeTypedList(this.table);
		dest.writeList(this.myCantes);
		dest.writeList(this.opponentCantes);
		dest.writeInt(this.canteDoneThisTurn);
		dest.writeParcelable(this.sampleCard, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeParcelable(this.sampleCardChange, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeLong(this.sampleCardOwner);
		dest.writeInt(this.sampleCardAction);
		dest.writeParcelable(this.stolenCard, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		// The boolean is stored as a single byte, 1 for true and 0 for false.
		dest.writeByte((byte) (this.haveToStole ? 1 : 0));
		dest.writeLong(this.lastWinner);
		dest.writeLong(this.lastTurn);
	}

	// get tute specific hand cards
	public List<CardModel> loadMyHandFromPreferences(Context context)
	{
		// The key is "tute" followed by the game id, so game 42 uses "tute42", the same key the
		// save method builds.
		SharedPreferences prefs = context.getSharedPreferences("MyPreferences",
				Context.MODE_PRIVATE);
		String json_theGame = "tute" + this.game.getIdGame();
		String preferenceValue = prefs.getString(json_theGame, null);

		// A missing key and an empty string both return null. A hand saved with no cards therefore
		// reads back as null, not as an empty list.
		if (preferenceValue != null && ! preferenceValue.equals(""))
		{
			List<CardModel> theCards = new ArrayList<CardModel>();
			// String.split drops trailing empty strings, so the trailing comma written by the save
			// leaves no blank entry. For example, "a,b," gives ["a","b"].
			String[] cardsArrayString = preferenceValue.split(",");
			for (String cardString : cardsArrayString)
			{
				// Pieces are decoded with getTuteCardFromString, while the save encodes them with
				// getStringFromCard, so the two formats must stay in step.
				CardModel theCard = CardModel.getTuteCardFromString(cardString);
				theCards.add(theCard);
			}
			return theCards;
		}

		return null;
	}

	// save my hand cards as a comma separated list
	public void saveMyHandToPreferences(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("MyPreferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		String json_theGame = "tute" + this.game.getIdGame();
		String cardse = "";
		for (CardModel card : this.game.getMyHand())
		{
			// Every card is followed by a comma, so two cards give "a,b," and an empty hand gives
			// "". The loader treats "" as no saved hand.
			cardse = cardse + CardModel.getStringFromCard(card) + ",";
		}
		prefsEditor.putString(json_theGame, cardse);
		// commit blocks until the write finishes; its boolean result is not checked.
		prefsEditor.commit();
	}  

	// remove the saved hand of a game
	static public void removeMyHandFromPreferences(Context context, long idGame)
	{
		SharedPreferences prefs = context.getSharedPreferences("MyPreferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		String jsonKey = "tute" + idGame;

		// check if a hand is saved and remove it if exists
		String preferenceValue = prefs.getString(jsonKey, null);
		// commit still runs when nothing was removed, and then has no change to write.
		if (preferenceValue != null)
		{
			prefsEditor.remove(jsonKey);
		}
		prefsEditor.commit();
	}

	// remove all tute entries
	static public void removeAllFromPreferences(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("MyPreferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		// The loop reads the snapshot returned by getAll while removals collect in the editor. No
		// entry changes until the single commit at the end.
		Map<String, ?> sp = prefs.getAll();
		Set<String> keys = sp.keySet();
		for(String myKey: keys)
		{
			// This matches "tute" anywhere in the key, not only as a prefix, so every stored key
			// containing those letters is removed. That includes every saved hand.
			if(myKey.contains("tute"))
			{
				prefsEditor.remove(myKey);
			}
		}
		prefsEditor.commit();
	}    

	/**
	 * Compares suit and number rather than object identity, so a separately decoded copy of a card
	 * matches. It stops at the first match and returns false for an empty list.
	 */
	public boolean existCard(CardModel theCard, List<CardModel> array)
	{
		for (CardModel card : array)
		{
			if ((card.getSuit() == theCard.getSuit()) && (card.getNumber() == theCard.getNumber()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when the card shares the sample card's suit and one of two cases holds. Either the
	 * sample's value is above 0 and the card is a 7, or the value is exactly 0 and the card is a
	 * 2. For example, with a sample of value 0, a same-suit 2 gives true and a same-suit 7 gives
	 * false; a negative value gives false.
	 */
	public boolean canChange(CardModel myCard)
	{
		boolean canChange = false;
		if (this.sampleCard.getSuit() == myCard.getSuit())
		{
			if (this.sampleCard.getValue() > 0 && myCard.getNumber() == 7)
			{
				canChange = true;
			} else if (this.sampleCard.getValue() == 0.0 && myCard.getNumber() == 2)
			{
				canChange = true;
			}
		}
		return canChange;
	}
}
