/*
 * Holds one Escoba match as it arrives in JSON: the game record, both players' score objects, the
 * cards on the table, each side's count of won cards and the lastWinner value.
 * createFromJSONObject fills the model and reads the per-game block only for a live game, and
 * writeToParcel flattens it in a fixed order. The two move helpers work on card lists, and
 * escobaWithCards also removes cards from the table list held here.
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
public class EscobaModel implements Parcelable, ParseableVO {

    /**
     * Cards currently face up on the table. escobaWithCards removes cards from this list in place,
     * so any caller sharing the reference sees the change.
     */
    public ArrayList<CardModel> table;
    public ScoreEscobaModel myScores;
    public ScoreEscobaModel opponentScores;
    public int myWinCardsSize;
    public int opponentWinCardsSize;
    public long lastWinner;
    public GameModel game;


    public EscobaModel() {

    }


    /**
     * Parses the game record from the top-level object and every other field from its nested
     * escoba object. A key that is absent or null leaves its field at the default.
     */
    public static EscobaModel createFromJSONObject(JSONObject jsonObject) {
        EscobaModel escoba = new EscobaModel();

        GameModel game = GameModel.createFromJSONObject(jsonObject);

        escoba.setGame(game);

        // An aborted or expired game keeps only its game record; table and both score objects stay
        // null and the counts stay zero.
        if (escoba.game.idAbortedBy == 0 && escoba.game.status != GameModel.GAME_EXPIRED) {

            JSONObject jsonEscoba = jsonObject.optJSONObject("escoba");

            if (!jsonEscoba.isNull("myScores")) {
                JSONObject myScoresJSON = jsonEscoba.optJSONObject("myScores");
                escoba.setMyScores(ScoreEscobaModel.createFromJSONObject(myScoresJSON));
            }
            if(!jsonEscoba.isNull("opponentScores")) {
                JSONObject opponentScoresJSON = jsonEscoba.optJSONObject("opponentScores");
                escoba.setOpponentScores(ScoreEscobaModel.createFromJSONObject(opponentScoresJSON));
            }
            // Entries in tableCards that are not JSON objects are skipped, so the table can hold
            // fewer cards than the JSON array.
            if(!jsonEscoba.isNull("tableCards")) {
                ArrayList<CardModel> cardList = new ArrayList<CardModel>();

                JSONObject cardJSON;
                CardModel cardModel;
                JSONArray cards = jsonEscoba.optJSONArray("tableCards");
                for (int i = 0; i < cards.length(); i++) {
                    cardJSON = cards.optJSONObject(i);
                    if (cardJSON != null) {
                        cardModel = CardModel.createFromJSONObject(cardJSON);
                        cardList.add(cardModel);
                    }
                }

                escoba.setTable(cardList);
            }
            if(!jsonEscoba.isNull("myWinCardsSize")) {
                escoba.setMyWinCardsSize(jsonEscoba.optInt("myWinCardsSize"));
            }
            if(!jsonEscoba.isNull("opponentWinCardsSize")) {
                escoba.setOpponentWinCardsSize(jsonEscoba.optInt("opponentWinCardsSize"));
            }
            if(!jsonEscoba.isNull("lastWinner")) {
                escoba.setLastWinner(jsonEscoba.optLong("lastWinner"));
            }
        }
        return escoba;
    }

    @Override
    public ArrayList<ParseableVOParam> parseStructure() {
        ArrayList<ParseableVOParam> structure = new ArrayList<>();

        structure.add(new ParseableVOParam(GameModel.class.getName(),"setGame","game"));
        structure.add(new ParseableVOParam(ScoreEscobaModel.class.getName(),"setMyScores","myScores"));
        structure.add(new ParseableVOParam(ScoreEscobaModel.class.getName(),"setOpponentScores","opponentScores"));
        structure.add(new ParseableVOParam(CardModel.class.getName(),"setTable","table"));
        structure.add(new ParseableVOParam(ParseableVOParamType.INT,"setMyWinCardsSize","myWinCardsSize"));
        structure.add(new ParseableVOParam(ParseableVOParamType.INT,"setOpponentWinCardsSize","opponentWinCardsSize"));
        structure.add(new ParseableVOParam(ParseableVOParamType.LONG,"setLastWinner","lastWinner"));

        return structure;
    }

    public GameModel getGame() {
        return game;
    }

    public void setGame(GameModel game) {
        this.game = game;
    }

    public ScoreEscobaModel getMyScores() {
        return myScores;
    }

    public void setMyScores(ScoreEscobaModel myScores) {
        this.myScores = myScores;
    }

    public ScoreEscobaModel getOpponentScores() {
        return opponentScores;
    }

    public void setOpponentScores(ScoreEscobaModel opponentScores) {
        this.opponentScores = opponentScores;
    }

    public ArrayList<CardModel> getTable() {
        return table;
    }

    public void setTable(ArrayList<CardModel> table) {
        this.table = table;
    }

    public int getMyWinCardsSize() {
        return myWinCardsSize;
    }

    public void setMyWinCardsSize(int myWinCardsSize) {
        this.myWinCardsSize = myWinCardsSize;
    }

    public int getOpponentWinCardsSize() {
        return opponentWinCardsSize;
    }

    public void setOpponentWinCardsSize(int opponentWinCardsSize) {
        this.opponentWinCardsSize = opponentWinCardsSize;
    }

    public long getLastWinner() {
        return lastWinner;
    }

    public void setLastWinner(long lastWiner) {
        this.lastWinner = lastWiner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Fields are written in a fixed order: game, the two score objects via writeValue, the
        // table, both counts, then lastWinner. Any reader must follow the same order.
        parcel.writeParcelable(game, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        parcel.writeValue(myScores);
        parcel.writeValue(opponentScores);
        parcel.writeTypedList(table);
        parcel.writeInt(myWinCardsSize);
        parcel.writeInt(opponentWinCardsSize);
        parcel.writeLong(lastWinner);
    }

    /**
     * Sums the values of the chosen cards and accepts only a total of exactly 15. For example, 7
     * plus 8 gives true and 7 plus 7 gives false. An empty list sums to 0 and gives false.
     */
    public boolean canThrowWithCards(List<CardModel> array) {
        int sum = 0;
        for(CardModel card : array) {
            sum += card.getValue();
        }

        return (sum == 15);
    }

    /**
     * Removes each won card from the table list by equality, ignores cards not found there, and
     * returns true when this leaves the table empty. For example, a table of 3 and 5 with win
     * cards 3 and 5 ends empty and gives true. The table must be non-null, and it is changed even
     * when the result is false.
     */
    public boolean escobaWithCards(List<CardModel> winCards) {
        for(CardModel card : winCards) {
            table.remove(card);
        }

        return table.size() == 0;
    }
}
