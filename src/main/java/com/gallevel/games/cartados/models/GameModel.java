/*
 * Holds the client-side state of one card game between the current user and an opponent, built
 * from a server JSON object and flattened into an Android Parcel. createFromJSONObject copies each
 * present, non-null key through its setter. It turns the nested opponent object into a UserModel
 * and the myHand and lastMovement arrays into CardModel lists. parseStructure describes the same
 * nineteen keys as type, setter-name and key triples, and writeToParcel writes the same nineteen
 * values in a fixed order. isMyTurn compares the stored turn with the id of the user held by
 * AppData.
 */
package com.gallevel.games.cartados.models;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.gallevel.games.cartados.AppData;
import com.gallevel.games.cartados.baseProxy.ParseableVO;
import com.gallevel.games.cartados.baseProxy.ParseableVOParam;
import com.gallevel.games.cartados.baseProxy.ParseableVOParamType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * No CREATOR field is declared, so the lint check that requires one for a Parcelable is switched
 * off for this class.
 */
@SuppressLint("ParcelCreator")
public class GameModel implements Parcelable, ParseableVO
{
   /**
    * Status codes 1 to 5 are kept in status. None of them is 0, so a game whose JSON lacked
    * "status" keeps the default 0, which matches no code here.
    */
   public static final int GAME_CREATED = 1;
   public static final int GAME_STARTED = 2;
   public static final int GAME_ENDED = 3;
   public static final int GAME_ABORTED = 4;
   public static final int GAME_EXPIRED = 5;

   /**
    * Has the same value as TYPE_BRISCA, the highest type code, which is also the number of codes
    * from TYPE_ESCOBA to TYPE_BRISCA.
    */
   public static final int TYPE_OF_GAMES = 4;
   public static final int TYPE_GENERAL = 0;
   public static final int TYPE_ESCOBA = 1;
   public static final int TYPE_TUTE = 2;
   public static final int TYPE_CINQUILLO = 3;
   public static final int TYPE_BRISCA = 4;

   public long idGame;
   public long idCreatedBy;
   public long idAbortedBy;
   /**
    * Holds a user id rather than a counter, because isMyTurn compares it with the current user's
    * id.
    */
   public long turn;
   public String time;
   /**
    * Stays null unless the JSON carried a non-null "opponent" object.
    */
   public UserModel opponent;
   /**
    * Declared as List but assigned only through setMyHand, which takes an ArrayList. It stays null
    * when the JSON has no "myHand" key.
    */
   public List<CardModel> myHand;
   public int seconds;
   public boolean express;
   public int status;
   public int type;
   public long confirmation1;
   public long confirmation2;
   public int pointsForGame;//massimo di punti
   public int deckSize;
   public int opponentHandSize;
   public ArrayList<CardModel> lastMovement;//ultimo movimento effettuato
   public int countRound;
   public boolean pendingMessages;

   public GameModel()
   {
      super();
   }

   /**
    * Every key is optional. isNull is true both for a missing key and for an explicit JSON null,
    * so either case leaves the field at its Java default (0, false or null) instead of overwriting
    * it.
    */
   public static GameModel createFromJSONObject(JSONObject jsonObj)
   {
      GameModel newGame = new GameModel();
      if(!jsonObj.isNull("idGame"))
         newGame.setIdGame(jsonObj.optLong("idGame"));
      if(!jsonObj.isNull("idCreatedBy"))
         newGame.setIdCreatedBy(jsonObj.optLong("idCreatedBy"));
      if(!jsonObj.isNull("idAbortedBy"))
         newGame.setIdAbortedBy(jsonObj.optLong("idAbortedBy"));
      if(!jsonObj.isNull("turn"))
         newGame.setTurn(jsonObj.optLong("turn"));
      if(!jsonObj.isNull("type"))
         newGame.setType(jsonObj.optInt("type"));
      if(!jsonObj.isNull("status"))
         newGame.setStatus(jsonObj.optInt("status"));
      if(!jsonObj.isNull("time"))
         newGame.setTime(jsonObj.optString("time"));
      if(!jsonObj.isNull("opponent"))
      {
         UserModel user = UserModel.createFromJSONObject(jsonObj.optJSONObject("opponent"));
         newGame.setOpponent(user);
      }
      if(!jsonObj.isNull("myHand"))
      {
         CardModel card;
         ArrayList<CardModel> myHand  = new ArrayList<CardModel>();
         // Entries that are not JSON objects give null from optJSONObject and are skipped. The
         // list can therefore be shorter than the array, and an empty array yields an empty list,
         // not null.
         JSONArray jMyHand =  jsonObj.optJSONArray("myHand");
         for(int i=0;i<jMyHand.length();i++)
         {
             JSONObject jOHand = jMyHand.optJSONObject(i);
             if (jOHand != null)
             {
                 card = CardModel.createFromJSONObject(jOHand);
                 myHand.add(card);
             }
         }

         newGame.setMyHand(myHand);
      }
      if(!jsonObj.isNull("deckSize"))
         newGame.setDeckSize(jsonObj.optInt("deckSize"));
      if(!jsonObj.isNull("opponentHandSize"))
         newGame.setOpponentHandSize(jsonObj.optInt("opponentHandSize"));
      if(!jsonObj.isNull("confirmation1"))
         newGame.setConfirmation1(jsonObj.optLong("confirmation1"));
      if(!jsonObj.isNull("confirmation2"))
         newGame.setConfirmation2(jsonObj.optLong("confirmation2"));
      if(!jsonObj.isNull("pointsForGame"))
         newGame.setPointsForGame(jsonObj.optInt("pointsForGame"));
      if(!jsonObj.isNull("lastMovement"))
      {
         // Same rule as myHand: non-object entries are dropped and the rest keep their order.
         ArrayList<CardModel> lastMovement  = new ArrayList<CardModel>();
         JSONArray jLastMovement =  jsonObj.optJSONArray("lastMovement");
         for(int i=0;i<jLastMovement.length();i++)
         {
             JSONObject jOLastMove = jLastMovement.optJSONObject(i);
             if (jOLastMove != null)
             {
                 CardModel card = CardModel.createFromJSONObject(jOLastMove);
                 lastMovement.add(card);
             }
         }
         newGame.setLastMovement(lastMovement);
      }
      if(!jsonObj.isNull("countRound"))
         newGame.setCountRound(jsonObj.optInt("countRound"));
      if(!jsonObj.isNull("pendingMessages"))
         newGame.setPendingMessages(jsonObj.optBoolean("pendingMessages"));
      // express and seconds are read last, but order does not matter here since each key sets an
      // independent field.
      if(!jsonObj.isNull("express"))
         newGame.setExpress(jsonObj.optBoolean("express"));
      if(!jsonObj.isNull("seconds"))
         newGame.setSeconds(jsonObj.optInt("seconds"));

      return newGame;
   }
   
   /**
    * Each entry pairs a value type with a setter name and a JSON key. For opponent and the two
    * card lists, the type is a model class name instead. Setter names are plain strings the
    * compiler does not check, so renaming a setter means editing its entry too.
    */
   @Override
   public ArrayList<ParseableVOParam> parseStructure()
   {
      ArrayList<ParseableVOParam> params = new ArrayList<ParseableVOParam>();

      params.add(new ParseableVOParam(ParseableVOParamType.LONG, "setIdGame", "idGame"));
      params.add(new ParseableVOParam(ParseableVOParamType.LONG, "setIdCreatedBy", "idCreatedBy"));
      params.add(new ParseableVOParam(ParseableVOParamType.LONG, "setIdAbortedBy", "idAbortedBy"));
      params.add(new ParseableVOParam(ParseableVOParamType.LONG, "setTurn", "turn"));
      params.add(new ParseableVOParam(ParseableVOParamType.INT, "setType", "type"));
      params.add(new ParseableVOParam(ParseableVOParamType.INT, "setStatus", "status"));
      params.add(new ParseableVOParam(ParseableVOParamType.STRING, "setTime", "time"));
      params.add(new ParseableVOParam(UserModel.class.getName(), "setOpponent", "opponent"));
      params.add(new ParseableVOParam(CardModel.class.getName(), "setMyHand", "myHand"));
      params.add(new ParseableVOParam(ParseableVOParamType.INT, "setDeckSize", "deckSize"));
      params.add(new ParseableVOParam(ParseableVOParamType.INT, "setOpponentHandSize", "opponentHandSize"));
      params.add(new ParseableVOParam(ParseableVOParamType.LONG, "setConfirmation1", "confirmation1"));
      params.add(new ParseableVOParam(ParseableVOParamType.LONG, "setConfirmation2", "confirmation2"));
      params.add(new ParseableVOParam(ParseableVOParamType.INT, "setPointsForGame", "pointsForGame"));
      params.add(new ParseableVOParam(CardModel.class.getName(), "setLastMovement", "lastMovement"));
      params.add(new ParseableVOParam(ParseableVOParamType.INT, "setCountRound", "countRound"));
      params.add(new ParseableVOParam(ParseableVOParamType.BOOL, "setPendingMessages", "pendingMessages"));
      params.add(new ParseableVOParam(ParseableVOParamType.BOOL, "setExpress", "express"));
      params.add(new ParseableVOParam(ParseableVOParamType.INT, "setSeconds", "seconds"));

      return params;
   }

   public long getIdGame()
   {
      return idGame;
   }

   public void setIdGame(long idGame)
   {
      this.idGame = idGame;
   }

   public long getIdCreatedBy()
   {
      return idCreatedBy;
   }

   public void setIdCreatedBy(long idCreatedBy)
   {
      this.idCreatedBy = idCreatedBy;
   }

   public long getIdAbortedBy()
   {
      return idAbortedBy;
   }

   public void setIdAbortedBy(long idAbortedBy)
   {
      this.idAbortedBy = idAbortedBy;
   }

   public int getType()
   {
      return type;
   }

   public void setType(int type)
   {
      this.type = type;
   }

   public int getStatus()
   {
      return status;
   }

   public void setStatus(int status)
   {
      this.status = status;
   }

   public String getTime()
   {
      return time;
   }

   public void setTime(String time)
   {
      this.time = time;
   }

   public long getTurn()
   {
      return turn;
   }

   public void setTurn(long turn)
   {
      this.turn = turn;
   }

   public UserModel getOpponent()
   {
      return opponent;
   }

   public void setOpponent(UserModel opponent)
   {
      this.opponent = opponent;
   }

   public List<CardModel> getMyHand()
   {
      // Returns the stored list itself, so changes made by the caller show up in this game.
      return myHand;
   }

   public void setMyHand(ArrayList<CardModel> myHand)
   {
      this.myHand = myHand;
   }

   /**
    * Add a card in the {@link #myHand} list
    * @param card
    */
   public void addCardMyHand(CardModel card)
   {
       // Requires myHand to be set first. The constructor leaves it null, and only setMyHand or a
       // JSON object with a "myHand" array fills it.
       this.myHand.add(card);
   }

   public int getDeckSize()
   {
      return deckSize;
   }

   public void setDeckSize(int deckSize)
   {
      this.deckSize = deckSize;
   }

   public int getOpponentHandSize()
   {
      return opponentHandSize;
   }

   public void setOpponentHandSize(int opponentHandSize)
   {
      this.opponentHandSize = opponentHandSize;
   }

   public long getConfirmation1()
   {
      return confirmation1;
   }

   public void setConfirmation1(long confirmation1)
   {
      this.confirmation1 = confirmation1;
   }

   public long getConfirmation2()
   {
      return confirmation2;
   }

   public void setConfirmation2(long confirmation2)
   {
      this.confirmation2 = confirmation2;
   }

   public int getPointsForGame()
   {
      return pointsForGame;
   }

   public void setPointsForGame(int pointsForGame)
   {
      this.pointsForGame = pointsForGame;
   }

   public ArrayList<CardModel> getLastMovement()
   {
      return lastMovement;
   }

   public void setLastMovement(ArrayList<CardModel> lastMovement)
   {
      this.lastMovement = lastMovement;
   }

   public int getCountRound()
   {
      return countRound;
   }

   public void setCountRound(int countRound)
   {
      this.countRound = countRound;
   }

   public boolean getPendingMessages()
   {
      return pendingMessages;
   }

   public void setPendingMessages(boolean pendingMessages)
   {
      this.pendingMessages = pendingMessages;
   }

   public boolean getExpress()
   {
      return express;
   }

   public void setExpress(boolean express)
   {
      this.express = express;
   }

   public int getSeconds()
   {
      return seconds;
   }

   public void setSeconds(int seconds)
   {
      this.seconds = seconds;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int describeContents()
   {
      return 0;
   }

   /**
    * {@inheritDoc}
    */
   @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order is the parcel layout. Any reader must read the same types in the same
        // sequence, so a new field must take the same position on both sides.
        dest.writeLong(this.idGame);
        dest.writeLong(this.idCreatedBy);
        dest.writeLong(this.idAbortedBy);
        dest.writeLong(this.turn);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeString(this.time);
        // The flag is passed on to the opponent's own writeToParcel. A null opponent is recorded
        // as null rather than written through.
        dest.writeParcelable(this.opponent, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        // writeTypedList writes the element count and then each card. A null list is written as
        // -1, so it can be told apart from an empty one.
        dest.writeTypedList(this.myHand);
        dest.writeInt(this.deckSize);
        dest.writeInt(this.opponentHandSize);
        dest.writeLong(this.confirmation1);
        dest.writeLong(this.confirmation2);
        dest.writeInt(this.pointsForGame);
        dest.writeTypedList(this.lastMovement);
        dest.writeInt(this.countRound);
        // Booleans take one byte each, 1 for true and 0 for false.
        dest.writeByte((byte) (pendingMessages ? 1 : 0));
        dest.writeByte((byte) (express ? 1 : 0));
        dest.writeInt(this.seconds);
    }

   /**
    * Check if it is the current user's turn.
    * @return true if is my turn.
    */
   public boolean isMyTurn() {
      // Reads the user from the AppData singleton on every call, so that user must exist before
      // this runs. With turn 42 and a current user id of 42 it returns true. With turn 0, the
      // default when "turn" was absent, it returns false for any user whose id is not 0.
      return (this.turn == AppData.getInstance().user.getIdUser());
   }

}
