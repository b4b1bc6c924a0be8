/*
 * Holds one Cinquillo match as it arrives in JSON: the shared game record, both scores, a stolen
 * card with its two flags, and one row of table cards for each suit. createFromJSONObject fills
 * the model and reads the per-game block only for a live game. writeToParcel flattens the fields
 * in a fixed order. The move checks read the hand and deck counts from the game record and compare
 * cards against the ends of the suit rows, so the game and the four rows must be set before either
 * check is called.
 */
package com.gallevel.games.cartados.models;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.gallevel.games.cartados.baseProxy.ParseableVO;
import com.gallevel.games.cartados.baseProxy.ParseableVOParam;
import com.gallevel.games.cartados.baseProxy.ParseableVOParamType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class CinquilloModel implements Parcelable,ParseableVO {

    /**
     * Table row for one suit. The move checks treat index 0 as its lowest card and the last index
     * as its highest, so each row must stay in ascending order. The other three suit lists follow
     * the same rule.
     */
    public ArrayList<CardModel> arrayGolds;
    public ArrayList<CardModel> arrayCups;
    public ArrayList<CardModel> arraySwords;
    public ArrayList<CardModel> arrayClubs;
    public int myScores;
    public int opponentScores;
    public CardModel stolenCard;
    public boolean IHaveToStole;
    public boolean opponentHaveToStole;
    /**
     * Shared game record; both move checks read the player's hand, the deck size and the
     * opponent's hand size from it.
     */
    public GameModel game;


    public CinquilloModel() {}

    /**
     * Builds the model from a response object. The game record is always parsed from the top-level
     * object, and every other field comes from its nested cinquillo object. A key that is absent
     * or null leaves its field at the default: zero, false or a null list.
     */
    public static CinquilloModel createFromJSONObject(JSONObject jsonObject) {
        CinquilloModel cinquillo = new CinquilloModel();

        GameModel game = GameModel.createFromJSONObject(jsonObject);
        cinquillo.setGame(game);

        // For an aborted game (non-zero idAbortedBy) or an expired one, only the game record is
        // filled and every other field keeps its default.
        if (cinquillo.game.idAbortedBy == 0 && cinquillo.game.status != GameModel.GAME_EXPIRED) {

            JSONObject jsonCinquillo = jsonObject.optJSONObject("cinquillo");

            if (!jsonCinquillo.isNull("myScores")) {
                cinquillo.setMyScores(jsonCinquillo.optInt("myScores"));
            }
            if(!jsonCinquillo.isNull("opponentScores")) {
                cinquillo.setOpponentScores(jsonCinquillo.optInt("opponentScores"));
            }
            if(!jsonCinquillo.isNull("stolenCard")) {
                cinquillo.setStolenCard(CardModel.createFromJSONObject(jsonCinquillo.optJSONObject("stolenCard")));
            }
            if(!jsonCinquillo.isNull("IHaveToStole")) {
                cinquillo.setIHaveToStole(jsonCinquillo.optBoolean("IHaveToStole"));
            }
            if(!jsonCinquillo.isNull("opponentHaveToStole")) {
                cinquillo.setOpponentHaveToStole(jsonCinquillo.optBoolean("opponentHaveToStole"));
            }

            // Array entries that are not JSON objects are skipped, so a row can be shorter than
            // its JSON array; the same holds for the other three suits below.
            if (!jsonCinquillo.isNull("arrayGolds")) {
                ArrayList<CardModel> tableCardGoldsList = new ArrayList<CardModel>();

                JSONObject cardJSON;
                CardModel cardModel;
                JSONArray tableCardsGoldsJSON = jsonCinquillo.optJSONArray("arrayGolds");
                for (int i = 0; i < tableCardsGoldsJSON.length(); i++) {
                    cardJSON = tableCardsGoldsJSON.optJSONObject(i);
                    if (cardJSON != null) {
                        cardModel = CardModel.createFromJSONObject(cardJSON);
                        tableCardGoldsList.add(cardModel);
                    }
                }
                cinquillo.setArrayGolds(tableCardGoldsList);
            }
            if (!jsonCinquillo.isNull("arrayCups")) {
                ArrayList<CardModel> tableCardCupsList = new ArrayList<CardModel>();

                JSONObject cardJSON;
                CardModel cardModel;
                JSONArray tableCardCupsJSON = jsonCinquillo.optJSONArray("arrayCups");
                for (int i = 0; i < tableCardCupsJSON.length(); i++) {
                    cardJSON = tableCardCupsJSON.optJSONObject(i);
                    if (cardJSON != null) {
                        cardModel = CardModel.createFromJSONObject(cardJSON);
                        tableCardCupsList.add(cardModel);
                    }
                }
                cinquillo.setArrayCups(tableCardCupsList);
            }
            if (!jsonCinquillo.isNull("arraySwords")) {
                ArrayList<CardModel> tableCardSwordsList = new ArrayList<CardModel>();

                JSONObject cardJSON;
                CardModel cardModel;
                JSONArray tableCardsSwordsJSON = jsonCinquillo.optJSONArray("arraySwords");
                for (int i = 0; i < tableCardsSwordsJSON.length(); i++) {
                    cardJSON = tableCardsSwordsJSON.optJSONObject(i);
                    if (cardJSON != null) {
                        cardModel = CardModel.createFromJSONObject(cardJSON);
                        tableCardSwordsList.add(cardModel);
                    }
                }
                cinquillo.setArraySwords(tableCardSwordsList);
            }
            if (!jsonCinquillo.isNull("arrayClubs")) {
                ArrayList<CardModel> tableCardClubsList = new ArrayList<CardModel>();

                JSONObject cardJSON;
                CardModel cardModel;
                JSONArray tableCardsClubsJSON = jsonCinquillo.optJSONArray("arrayClubs");
                for (int i = 0; i < tableCardsClubsJSON.length(); i++) {
                    cardJSON = tableCardsClubsJSON.optJSONObject(i);
                    if (cardJSON != null) {
                        cardModel = CardModel.createFromJSONObject(cardJSON);
                        tableCardClubsList.add(cardModel);
                    }
                }
                cinquillo.setArrayClubs(tableCardClubsList);
            }
        }
        return cinquillo;
    }

    /**
     * Describes each field as a type, a setter name and a JSON key. The setter names are plain
     * strings, so renaming a setter without updating its entry leaves the two out of step. The
     * four suit rows are declared with CardModel as their element type.
     */
    @Override
    public ArrayList<ParseableVOParam> parseStructure() {
        ArrayList<ParseableVOParam> structure = new ArrayList<>();

        structure.add(new ParseableVOParam(GameModel.class.getName(),"setGame","game"));
        structure.add(new ParseableVOParam(ParseableVOParamType.INT,"setMyScores","myScores"));
        structure.add(new ParseableVOParam(ParseableVOParamType.INT,"setOpponentScores","opponentScores"));
        structure.add(new ParseableVOParam(CardModel.class.getName(),"setStolenCard","stolenCard"));
        structure.add(new ParseableVOParam(ParseableVOParamType.BOOL,"setIHaveToStole","IHaveToStole"));
        structure.add(new ParseableVOParam(ParseableVOParamType.BOOL,"setOpponentHaveToStole","opponentHaveToStole"));
        structure.add(new ParseableVOParam(CardModel.class.getName(),"setArrayGolds","arrayGolds"));
        structure.add(new ParseableVOParam(CardModel.class.getName(),"setArrayCups","arrayCups"));
        structure.add(new ParseableVOParam(CardModel.class.getName(),"setArraySwords","arraySwords"));
        structure.add(new ParseableVOParam(CardModel.class.getName(),"setArrayClubs","arrayClubs"));

        return structure;
    }

    public GameModel getGame() {
        return game;
    }

    public void setGame(GameModel game) {
        this.game = game;
    }

    public int getMyScores() {
        return myScores;
    }

    public void setMyScores(int myScores) {
        this.myScores = myScores;
    }

    public int getOpponentScores() {
        return opponentScores;
    }

    public void setOpponentScores(int opponentScores) {
        this.opponentScores = opponentScores;
    }

    public CardModel getStolenCard() {
        return stolenCard;
    }

    public void setStolenCard(CardModel stolenCard) {
        this.stolenCard = stolenCard;
    }

    public boolean isIHaveToStole() {
        return IHaveToStole;
    }

    public void setIHaveToStole(boolean iHaveToStole) {
        IHaveToStole = iHaveToStole;
    }

    public boolean isOpponentHaveToStole() {
        return opponentHaveToStole;
    }

    public void setOpponentHaveToStole(boolean opponentHaveToStole) {
        this.opponentHaveToStole = opponentHaveToStole;
    }

    public ArrayList<CardModel> getArrayGolds() {
        return arrayGolds;
    }

    public void setArrayGolds(ArrayList<CardModel> arrayGolds) {
        this.arrayGolds = arrayGolds;
    }

    public ArrayList<CardModel> getArrayCups() {
        return arrayCups;
    }

    public void setArrayCups(ArrayList<CardModel> arrayCups) {
        this.arrayCups = arrayCups;
    }

    public ArrayList<CardModel> getArraySwords() {
        return arraySwords;
    }

    public void setArraySwords(ArrayList<CardModel> arraySwords) {
        this.arraySwords = arraySwords;
    }

    public ArrayList<CardModel> getArrayClubs() {
        return arrayClubs;
    }

    public void setArrayClubs(ArrayList<CardModel> arrayClubs) {
        this.arrayClubs = arrayClubs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(game, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        parcel.writeInt(myScores);
        parcel.writeInt(opponentScores);
        parcel.writeParcelable(stolenCard, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        parcel.writeByte((byte) (IHaveToStole ? 1 : 0));
        parcel.writeByte((byte) (opponentHaveToStole ? 1 : 0));
        parcel.writeTypedList(arrayGolds);
        parcel.writeTypedList(arrayCups);
        parcel.writeTypedList(arraySwords);
        parcel.writeTypedList(arrayClubs);
    }

    /**
     * Decides whether a given card may be played now. Outside the opening move, a card other than
     * a five fits only at one end of its suit row. For example, if golds holds 4, 5, 6, only a 3
     * (first value 4 minus 1) or a 7 (last value 6 plus 1) gives true. An empty row gives false.
     */
    public boolean canThrowWithCard(CardModel card) {
        // a five can always be played, except on the opening move
        boolean canThrow = true;

        // opening move: whoever holds the five of golds must play it first
        if (((game.getDeckSize() == 20) && (game.getMyHand().size() == 10) && (game.getOpponentHandSize() == 10)) && have5Golds()) {
            // With 20 cards left in the deck and 10 in each hand, a player holding the five of
            // golds may play only that card. Any other card is refused, other fives included.
            canThrow = ((card.getValue() == 5.0) && (card.getSuit() == CardModel.GOLDS));
        }
        else {
            if (card.getValue() != 5.0)
            {
                List<CardModel> array = null;
                switch (card.getSuit()) {
                    case CardModel.GOLDS:
                        array = arrayGolds;
                        break;
                    case CardModel.CLUBS:
                        array = arrayClubs;
                        break;
                    case CardModel.CUPS:
                        array = arrayCups;
                        break;
                    case CardModel.SWORDS:
                        array = arraySwords;
                        break;
                }

                if (array.size() == 0) {
                    canThrow = false;
                } else {
                    CardModel firstCard = array.get(0);
                    CardModel lastCard = array.get(array.size() - 1);

                    // The card must sit one below the row's lowest card or one above its highest.
                    // A card equal in value to either end gives false.
                    canThrow = ((firstCard.getValue() - 1 == card.getValue()) || (lastCard.getValue() + 1 == card.getValue()));
                }
            }
        }

        return canThrow;
    }

    /**
     * Scans the player's hand and stops at the first card that is both a five and golds; an empty
     * hand gives false.
     */
    public boolean have5Golds()
    {
        boolean golds5 = false;
        for(CardModel card : game.getMyHand())
        {
            if (card.getValue() == 5.0 && card.getSuit() == CardModel.GOLDS)
            {
                golds5 = true;
                break;
            }
        }

        return golds5;
    }

    /**
     * Reports whether any card in the player's hand has a legal move, using the same end-of-row
     * test as canThrowWithCard. Any five in hand returns true at once. Unlike canThrowWithCard, it
     * does not apply the opening-move restriction.
     */
    public boolean canThrowCard()
    {
        boolean canThrowCard = false;
        // Cards are checked in hand order, and the loop stops at the first playable one.
        for(CardModel card : game.getMyHand())
        {
            if (card.getValue() == 5.0)
            {
                canThrowCard = true;
                break;
            }
            List<CardModel> array = null;
            switch (card.getSuit()) {
                case CardModel.GOLDS:
                    array = arrayGolds;
                    break;
                case CardModel.CLUBS:
                    array = arrayClubs;
                    break;
                case CardModel.CUPS:
                    array = arrayCups;
                    break;
                case CardModel.SWORDS:
                    array = arraySwords;
                    break;
            }

            // A suit with no cards on the table has no end to play against. Only a five could open
            // it, and fives were already handled above.
            if (array.size() == 0) {
                continue;
            }

            CardModel firstCard = array.get(0);
            CardModel lastCard = array.get(array.size() - 1);

            if ((firstCard.getValue() - 1 == card.getValue()) || (lastCard.getValue() + 1 == card.getValue()))
            {
                canThrowCard = true;
                break;
            }

        }

        return canThrowCard;
    }
}
