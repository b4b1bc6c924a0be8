/*
 * Represents one playing card as a suit code, a number and a point value that depends on the game.
 * Cards arrive from JSON or parcels, or are rebuilt from the compact suit:number strings used for
 * stored hands; in that case setNumber recomputes the value from the game type's table. The other
 * static helpers build image names from the suit, the number and the deck settings held in
 * AppData.
 */
package com.gallevel.games.cartados.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevel.games.cartados.AppData;
import com.gallevel.games.cartados.baseProxy.ParseableVO;
import com.gallevel.games.cartados.baseProxy.ParseableVOParam;
import com.gallevel.games.cartados.baseProxy.ParseableVOParamType;

import java.util.ArrayList;

import org.json.JSONObject;

public class CardModel implements Parcelable, ParseableVO {
	
	
	/**
	 * Suit codes are negative, and stored hand strings keep the sign, as in -1:7.
	 */
	public static final int SWORDS = -1;
	public static final int CUPS = -2;
	public static final int CLUBS = -3;
	public static final int GOLDS = -4;
	
	
	public int suit;
	public int number;
	/**
	 * Point value. Its scale depends on the game type that set it, and JSON without a value key
	 * yields NaN.
	 */
	public double value;

	public CardModel(){
		super();
	}
	
	/**
	 * Copies all three fields, so the copy keeps the same value and compares equal under isEqual.
	 */
	public CardModel(CardModel card){
		super();
		suit=card.suit;
		number=card.number;
		value=card.value;
	}
	
	public static CardModel createFromJSONObject(JSONObject jsonObj){
		CardModel card = new CardModel();
	    
		// Missing keys give 0 for suit and number and NaN for value, since those are the defaults
		// of optInt and optDouble.
		card.setSuit(jsonObj.optInt("suit"));
		card.setNumber(jsonObj.optInt("number"));
		card.setValue(jsonObj.optDouble("value"));
	    
	    return card;
	}
	
	@Override
	public ArrayList<ParseableVOParam> parseStructure() {
		ArrayList<ParseableVOParam> structure =  new ArrayList<ParseableVOParam>();
		
		structure.add(new ParseableVOParam(ParseableVOParamType.INT, "setSuit", "suit"));
		structure.add(new ParseableVOParam(ParseableVOParamType.INT, "setNumber", "number"));
		structure.add(new ParseableVOParam(ParseableVOParamType.DOUBLE, "setValue", "value"));
		
		return structure;
	}

	
	/*************************************************************************************
	 * getters & setters
	 *************************************************************************************/
	public int getSuit() {
		return suit;
	}



	public void setSuit(int suit) {
		this.suit = suit;
	}



	public int getNumber() {
		return number;
	}



	public void setNumber(int number) {
		this.number = number;
	}



	public double getValue() {
		return value;
	}



	public void setValue(double value) {
		this.value = value;
	}




	/*************************************************************************************
	 * Parcelable Implementation
	 *************************************************************************************/    
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	
    	// Write order is suit, number, value, and a reader must use the same order.
    	dest.writeInt(suit);
    	dest.writeInt(number);
    	dest.writeDouble(value);
		
    }

    
    /********************************************************************************
     * Utils
     ********************************************************************************/ 
    public boolean isEqual(CardModel card){
    	boolean equal = false;
    	// Value is ignored, so two cards with the same suit and number are equal even if they were
    	// scored under different games.
    	if(suit == card.suit && number == card.number){
    		equal = true;
    	}
    	return equal;
    }
    
    public String nameImage(){
    	String nameImage = "";
    	// An unknown suit adds nothing, which leaves just the number and the deck suffix. For
    	// example, suit CUPS with number 3 gives copas3 followed by nameDeck.
    	switch (suit) {
    		case SWORDS:
    			nameImage +="espadas";
    			break;
    		case CUPS:
    			nameImage +="copas";
    			break;
    		case CLUBS:
    			nameImage +="basto";
    			break;
    		case GOLDS:
    			nameImage +="oros";
    			break;
    	}
    	nameImage += number;
    	nameImage += AppData.getInstance().nameDeck;
    	return nameImage;
    }
    
    // Image name of the deck pile, picked by how much of the deck is left
    public static String nameDeck(int actualSize, int totalSize){
    	String nameImage = "baraja"+AppData.getInstance().typeReverse+"_";
    	int perct = 0;
    	// Thresholds use integer division. With totalSize 40 they are 24 and 12, so 30 cards give
    	// 100, 15 give 80, 5 give 40, 2 give 10, and 0 or 1 return an empty name. With totalSize
    	// below 10 both thresholds are 0, so every size maps to 100.
    	if(actualSize >= (totalSize/10)*6){
    		perct = 100;
    	}else if(actualSize >= (totalSize/10)*3){
    		perct = 80;
    	}else if(actualSize > 2){
    		perct = 40;
    	}else if(actualSize == 2){
    		perct = 10;
    	}else{
    		return "";
    	}
    	nameImage += perct;
    	nameImage += AppData.getInstance().nameDeck;
    	return nameImage;
    }
    
   public static String getStringFromCard(CardModel card){
    	// Only suit and number are kept; the value is rebuilt on read.
    	return ""+card.suit+":"+card.number;
    }
    public static CardModel getTuteCardFromString(String cardString){
    	// Parses suit:number: for example, -4:7 gives suit -4, number 7 and tute value 0. A string
    	// without a colon, or with a part that is not an integer, throws.
    	CardModel card = new CardModel();
    	String[] values = cardString.split(":");
    	card.suit = Integer.valueOf(values[0]);
    	setNumber(Integer.valueOf(values[1]), GameModel.TYPE_TUTE, card);
    	
    	return card;
    }
    
    // type: 1 escoba, 2 tute, 3 cinquillo
    public static void setNumber(int number, int type, CardModel card){
    	// The number is set before the value is derived from it. An unrecognised type leaves the
    	// value as it was.
    	card.number = number;
    	switch (type) {
    		case GameModel.TYPE_ESCOBA:
    			setValueEscoba(card);
    			break;
    		case GameModel.TYPE_TUTE:
    			setValueTute(card);
    			break;
    		case GameModel.TYPE_CINQUILLO:
    			setValueCinquillo(card);
    			break;
    	}
    }
    
    public static void setValueEscoba(CardModel card){
    	// Numbers 10, 11 and 12 score 8, 9 and 10; every other number scores itself, so a 7 scores
    	// 7.
    	switch (card.number) {
    		case 10:
    			card.value = 8;
    			break;
    		case 11:
    			card.value = 9;
    			break;
    		case 12:
    			card.value = 10;
    			break;
    		default:
    			card.value = card.number;
    			break;
    	}
    }
    
    public static void setValueTute(CardModel card){
    	// Only 1, 3, 10, 11 and 12 score, at 11, 10, 2, 3 and 4; every other number scores 0.
    	switch (card.number) {
		case 1:
			card.value = 11;
			break;
		case 3:
			card.value = 10;
			break;
		case 10:
			card.value = 2;
			break;
		case 11:
			card.value = 3;
			break;
		case 12:
			card.value = 4;
			break;
		default:
			card.value = 0;
			break;
		}
    }
    
    public static void setValueCinquillo(CardModel card){
    	// Same mapping as setValueEscoba: numbers 10 to 12 become 8 to 10, and the others keep
    	// their number.
    	switch (card.number) {
		case 10:
			card.value = 8;
			break;
		case 11:
			card.value = 9;
			break;
		case 12:
			card.value = 10;
			break;
		default:
			card.value = card.number;
			break;
		}
    }
    
    public static String getReverso(){
    	return "reverso"+AppData.getInstance().typeReverse+AppData.getInstance().nameDeck;
    }
}
