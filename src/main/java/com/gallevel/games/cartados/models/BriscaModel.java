/*
 * Holds the state of one brisca game read from JSON: the game record, both score sets, the table
 * cards, the sample card and the turn data. createFromJSONObject fills it from a JSON object,
 * parseStructure describes the same fields as setter and key pairs for the ParseableVO mapping,
 * and writeToParcel flattens it for Android parcels. The preference helpers store the player's
 * hand in the private MyPreferences file under a key built from the game id, so setGame must run
 * before loadMyHandFromPreferences or saveMyHandToPreferences. canChange and existCard answer
 * card-matching questions over the loaded state.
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
public class BriscaModel implements Parcelable, ParseableVO {
	/**
	 * Parsed from the top-level JSON object, not from the brisca sub-object. Its id also forms the
	 * preferences key used by the hand helpers, so it must be set before they run.
	 */
	public GameModel game;
	public ScoreBriscaModel myScores;
	public ScoreBriscaModel opponentScores;
	/**
	 * Stays null unless tableCards is present. Array entries that are not JSON objects are
	 * skipped, so this list can be shorter than the JSON array.
	 */
	public ArrayList<CardModel> table;
	public CardModel sampleCard;
	public CardModel sampleCardChange;
	/**
	 * Like the other primitives here, this stays 0 (or false) when its key is absent or JSON null,
	 * because each setter is called only for keys that hold a value.
	 */
	public long sampleCardOwner;
	public int sampleCardAction;
	public CardModel stolenCard;
	public boolean haveToStole;
	public long lastWinner;
	public long lastTurn;

	
	public BriscaModel(){
		super();
	}

	/**
	 * Builds the game first and reads the brisca sub-object only for games that are not aborted or
	 * expired. For aborted or expired games every other field keeps its default of null, 0 or
	 * false. Each brisca key is copied only when it is present and not JSON null.
	 */
	public static BriscaModel createFromJSONObject(JSONObject jsonObj){
		BriscaModel brisca = new BriscaModel();
	
		GameModel game = GameModel.createFromJSONObject(jsonObj);
		brisca.setGame(game);
		// brisca state is only read for games that are not aborted and not in status 5
		if(brisca.game.idAbortedBy == 0 && brisca.game.status != GameModel.GAME_EXPIRED){
			JSONObject jsonBrisca = jsonObj.optJSONObject("brisca");
			if(!jsonBrisca.isNull("myScores")){
				JSONObject myScoresJSON = jsonBrisca.optJSONObject("myScores");
				brisca.setMyScores(ScoreBriscaModel.createFromJSONObject(myScoresJSON));
			}
			if(!jsonBrisca.isNull("opponentScores")){
				JSONObject opponentScoresJSON = jsonBrisca.optJSONObject("opponentScores");
				brisca.setOpponentScores(ScoreBriscaModel.createFromJSONObject(opponentScoresJSON));
			}
			if(!jsonBrisca.isNull("tableCards")){
				ArrayList<CardModel> tableCardList = new ArrayList<CardModel>();
				JSONArray tableCardsJSON = jsonBrisca.optJSONArray("tableCards");
				// Non-object entries come back null from optJSONObject and are dropped rather than
				// added as empty cards.
				for(int i=0; i<tableCardsJSON.length(); i++){
					JSONObject cardJSON = tableCardsJSON.optJSONObject(i);
					if(cardJSON != null){
						CardModel cardModel = CardModel.createFromJSONObject(cardJSON);
						tableCardList.add(cardModel);
					}
				}
			brisca.setTable(tableCardList);
			}
			if(!jsonBrisca.isNull("sampleCard")){
				brisca.setSampleCard(CardModel.createFromJSONObject(jsonBrisca.optJSONObject("sampleCard")));
			}
			if(!jsonBrisca.isNull("sampleCardChange")){
				brisca.setSampleCardChange(CardModel.createFromJSONObject(jsonBrisca.optJSONObject("sampleCardChange")));
			}
			if(!jsonBrisca.isNull("sampleCardOwner")){
				brisca.setSampleCardOwner(jsonBrisca.optLong("sampleCardOwner"));
			}
			if(!jsonBrisca.isNull("sampleCardAction")){
				brisca.setSampleCardAction(jsonBrisca.optInt("sampleCardAction"));
			}
			if(!jsonBrisca.isNull("stolenCard")){
				brisca.setStolenCard(CardModel.createFromJSONObject(jsonBrisca.optJSONObject("stolenCard")));
			}
			if(!jsonBrisca.isNull("haveToStole")){
				brisca.setHaveToStole(jsonBrisca.optBoolean("haveToStole"));
			}
			if(!jsonBrisca.isNull("lastWinner")){
				brisca.setLastWinner(jsonBrisca.optLong("lastWinner"));
			}
			if(!jsonBrisca.isNull("lastTurn")){
				brisca.setLastTurn(jsonBrisca.optLong("lastTurn"));
			}
		}
		return brisca;
	}
	
	/*************************************************************************************
	 * ParseableVO Implementation
	 *************************************************************************************/
	@Override
	public ArrayList<ParseableVOParam> parseStructure() {
		// Each entry pairs a value type with the setter name and the JSON key it fills. Object
		// fields name their model class, and for setTable that class is CardModel, the element
		// type of the list.
		ArrayList<ParseableVOParam> structure = new ArrayList<ParseableVOParam>();
		
		structure.add(new ParseableVOParam(GameModel.class.getName(), "setGame", "game"));
		structure.add(new ParseableVOParam(ScoreBriscaModel.class.getName(), "setMyScores", "myScores"));
		structure.add(new ParseableVOParam(ScoreBriscaModel.class.getName(), "setOpponentScores", "opponentScores"));
		structure.add(new ParseableVOParam(CardModel.class.getName(), "setTable", "table"));
		structure.add(new ParseableVOParam(CardModel.class.getName(), "setSampleCard", "sampleCard"));
		structure.add(new ParseableVOParam(CardModel.class.getName(), "setSampleCardChange", "sampleCardChange"));
		structure.add(new ParseableVOParam(ParseableVOParamType.LONG, "setSampleCardOwner", "sampleCardOwner"));
		structure.add(new ParseableVOParam(ParseableVOParamType.INT, "setSampleCardAction", "sampleCardAction"));
		structure.add(new ParseableVOParam(CardModel.class.getName(), "setStolenCard", "stolenCard"));
		structure.add(new ParseableVOParam(ParseableVOParamType.BOOL, "setHaveToStole", "haveToStole"));
		structure.add(new ParseableVOParam(ParseableVOParamType.LONG, "setLastWinner", "lastWinner"));
		structure.add(new ParseableVOParam(ParseableVOParamType.LONG, "setLastTurn", "lastTurn"));
		
		return structure;
	}
	
	
	/*************************************************************************************
	 * getters & setters
	 *************************************************************************************/
	public GameModel getGame() {
		return game;
	}

	public void setGame(GameModel game) {
		this.game = game;
	}

	public ScoreBriscaModel getMyScores() {
		return myScores;
	}

	public void setMyScores(ScoreBriscaModel myScores) {
		this.myScores = myScores;
	}

	public ScoreBriscaModel getOpponentScores() {
		return opponentScores;
	}

	public void setOpponentScores(ScoreBriscaModel opponentScores) {
		this.opponentScores = opponentScores;
	}

	public ArrayList<CardModel> getTable() {
		return table;
	}

	public void setTable(ArrayList<CardModel> table) {
		this.table = table;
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

	
	/*************************************************************************************
	 * Parcelable Implementation
	 *************************************************************************************/ 
	@Override
	public int describeContents(){
		return 0;
	}
	@Override
    public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that any reader of this parcel must follow exactly.
		// PARCELABLE_WRITE_RETURN_VALUE is passed as the flag for each nested parcelable.
		dest.writeParcelable(game, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		// The score objects go through writeValue, which writes a type tag before the data, unlike
		// the game and card fields.
		dest.writeValue(myScores);
		dest.writeValue(opponentScores);
		dest.writeTypedList(table);
		dest.writeParcelable(sampleCard, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeParcelable(sampleCardChange, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeLong(sampleCardOwner);
		dest.writeInt(sampleCardAction);
		dest.writeParcelable(stolenCard, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		// The boolean is stored as a byte: 1 for true, 0 for false.
		dest.writeByte((byte) (haveToStole ? 1 : 0));
		dest.writeLong(lastWinner);
		dest.writeLong(lastTurn);
    }
	
	
	
	
	/*************************************************************************************
	 * Utils
	 *************************************************************************************/ 
	public List<CardModel> loadMyHandFromPreferences(Context context){
		// Returns null when no hand is stored or the stored string is empty; otherwise it returns
		// one card per comma-separated item. For "-1:1,-2:12," split drops the trailing empty
		// piece, which gives the 1 of suit -1 and the 12 of suit -2, each with its tute value
		// rebuilt by getTuteCardFromString.
		List<CardModel> cards = null;
		SharedPreferences preferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		String key = "tute"+game.getIdGame();
		String cardsString = preferences.getString(key, null);
		if(cardsString != null && !cardsString.equals("")){
			cards = new ArrayList<CardModel>();
			String[] cardsArrayString = cardsString.split(",");
			for(String cardString : cardsArrayString){
				cards.add(CardModel.getTuteCardFromString(cardString));
			}
		}
		return cards;
	}
	
	/**
	 * Writes the game's hand as suit:number items, each followed by a comma (for example
	 * "-1:1,-2:12,"), under the same key that load reads. An empty hand stores an empty string,
	 * which load turns back into null. commit writes synchronously, and its result is ignored.
	 */
	public void saveMyHandToPreferences(Context context){
		SharedPreferences preferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = preferences.edit();
		String key = "tute"+game.getIdGame();
		String cardsString = "";
		for(CardModel card : game.getMyHand()){
			cardsString += CardModel.getStringFromCard(card)+",";
		}
		prefsEditor.putString(key, cardsString);
		prefsEditor.commit();
	}
	
	/**
	 * Static, so a hand can be dropped by game id without a model instance. The key is removed
	 * only if it exists, and commit runs either way.
	 */
	public static void removeMyHandFromPreferences(Context context, long idGame){
		SharedPreferences preferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = preferences.edit();
		String key = "tute"+idGame;
		String cardsString = preferences.getString(key, null);
		if(cardsString != null){
			prefsEditor.remove(key);
		}
		prefsEditor.commit();
	}
	
	/**
	 * Removes every key that contains tute anywhere in its name, not only as a prefix. Removals
	 * are staged in the editor and applied at commit, so the key set iterated here does not change
	 * during the loop.
	 */
	public static void removeAllFromPreferences(Context context){
		SharedPreferences preferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = preferences.edit();
		Map<String,?> sp = preferences.getAll();
		Set<String> keys = sp.keySet();
		for(String key:keys){
			if(key.contains("tute")){
				prefsEditor.remove(key);
			}
		}
		prefsEditor.commit();
	}
	
	/**
	 * Linear search that matches on suit and number only, so a card with a different value still
	 * counts. An empty list returns false.
	 */
	public boolean existCard(CardModel theCard, List<CardModel> array){
		for(CardModel card : array){
			if(card.getSuit() == theCard.getSuit() && card.getNumber() == theCard.getNumber()){
				return true;
			}
		}
		return false;
	}

	// The 7 of the sample suit swaps a valued sample card, the 2 swaps a valueless one
	public boolean canChange(CardModel myCard){
		// Requires sampleCard to be set, and compares suits first. The sample's stored value
		// decides which number applies: a sample 1 of suit -4 arriving with value 11 plus my 7 of
		// suit -4 gives true. A sample 4 with value 0 needs my 2 instead, and a matching number in
		// another suit gives false.
		boolean canChange = false;
		if (sampleCard.getSuit() == myCard.getSuit()) {
			if (sampleCard.getValue() > 0 && myCard.getNumber() == 7){
				canChange = true;						
			}else if (sampleCard.getValue() == 0 && myCard.getNumber() == 2){				
				canChange = true;
			}
		}					
		return canChange;
	}

}
