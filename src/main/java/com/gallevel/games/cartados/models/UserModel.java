/*
 * Holds one user's identity and per-game score summaries. createFromJSONObject fills the id, nick,
 * email and scores from JSON, and writeToParcel flattens the id, nick and scores. The three memory
 * helpers keep the id, nick, pwd and email in the MyPreferences store behind a "usermodel" flag
 * key. loadFromMemory tests only that flag, so saveToMemory sets it and deleteFromMemory clears it
 * together with the data.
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

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class UserModel implements Parcelable, ParseableVO
{
	public long idUser;
	public String nick;
	public String pwd; // stored as plain text
	public String email;
    /**
     * Not read from JSON, the parcel or preferences, and not written to the parcel; loadFromMemory
     * resets it to false.
     */
    public boolean express;

    // scores
	public ScoreUserModel generalScores;
	public ScoreUserModel escobaScores;
	public ScoreUserModel tuteScores;
	public ScoreUserModel cinquilloScores;
	public ScoreUserModel briscaScores;

	/**
	 * Fields whose key is missing or null keep their defaults, and pwd and express are never set
	 * here.
	 */
	public static UserModel createFromJSONObject(final JSONObject jsonUser) 
	{
		UserModel user = new UserModel();

		if(!jsonUser.isNull("idUser"))
		{
			user.setIdUser(jsonUser.optLong("idUser"));
		}

		if(!jsonUser.isNull("nick"))
		{
			user.setNick(jsonUser.optString("nick"));  
		}

		if(!jsonUser.isNull("email"))
		{
			user.setEmail(jsonUser.optString("email"));
		}

		// Scores are matched by array position, not by key: index 0 is general, 1 escoba, 2 tute,
		// 3 cinquillo and 4 brisca. Entries past index 4 are ignored, and a non-object entry
		// leaves its field null. For example, a two-item array sets only general and escoba.
		JSONArray myScoresList = jsonUser.optJSONArray("scores");

		if( myScoresList != null )
		{
			for (int i = 0; i < myScoresList.length(); i++)
			{
				JSONObject theScoresJSON = myScoresList.optJSONObject(i);
				switch(i)
				{
				case 0:
					if( theScoresJSON != null)
					{
						ScoreUserModel theScores = ScoreUserModel.createFromJSONObject(theScoresJSON);
						user.setGeneralScores(theScores);
					}
					break;
				case 1:
					if( theScoresJSON != null)
					{
						ScoreUserModel theScores = ScoreUserModel.createFromJSONObject(theScoresJSON);
						user.setEscobaScores(theScores);
					}
					break;
				case 2:
					if( theScoresJSON != null)
					{
						ScoreUserModel theScores = ScoreUserModel.createFromJSONObject(theScoresJSON);
						user.setTuteScores(theScores);
					}
					break;
				case 3:
					if( theScoresJSON != null)
					{
						ScoreUserModel theScores = ScoreUserModel.createFromJSONObject(theScoresJSON);
						user.setCinquilloScores(theScores);
					}
					break;
				case 4:
					if( theScoresJSON != null)
					{
						ScoreUserModel theScores = ScoreUserModel.createFromJSONObject(theScoresJSON);
						user.setBriscaScores(theScores);
					}
					break;
				default:
					break;
				}
			}
		}

		return user;
	}

	/**
	 * Lists five descriptors: idUser, nick, and the general, escoba and tute scores.
	 */
	@Override
	public ArrayList<ParseableVOParam> parseStructure() 
	{
		ArrayList<ParseableVOParam> paramsList = new ArrayList<ParseableVOParam>();

		paramsList.add(new ParseableVOParam(ParseableVOParamType.LONG, 
				"setIdUser", 
				"idUser"));

		paramsList.add(new ParseableVOParam(ParseableVOParamType.STRING, 
				"setNick", 
				"nick"));

		paramsList.add(new ParseableVOParam(ScoreUserModel.class.getName(), 
				"setGeneralScores", 
				"generalScores"));

		paramsList.add(new ParseableVOParam(ScoreUserModel.class.getName(), 
				"setEscobaScores", 
				"escobaScores"));

		paramsList.add(new ParseableVOParam(ScoreUserModel.class.getName(), 
				"setTuteScores", 
				"tuteScores"));

		return paramsList;
	}

	public long getIdUser() {
		return idUser;
	}

	public void setIdUser(long idUser) {
		this.idUser = idUser;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

    public boolean getExpress() {
        return express;
    }

    public void setExpress(boolean express) {
        this.express = express;
    }

	public ScoreUserModel getGeneralScores() {
		return generalScores;
	}

	public void setGeneralScores(ScoreUserModel generalScores) {
		this.generalScores = generalScores;
	}

	public ScoreUserModel getEscobaScores() {
		return escobaScores;
	}

	public void setEscobaScores(ScoreUserModel escobaScores) {
		this.escobaScores = escobaScores;
	}

	public ScoreUserModel getTuteScores() {
		return tuteScores;
	}

	public void setTuteScores(ScoreUserModel tuteScores) {
		this.tuteScores = tuteScores;
	}

	public ScoreUserModel getCinquilloScores() {
		return cinquilloScores;
	}

	public void setCinquilloScores(ScoreUserModel cinquilloScores) {
		this.cinquilloScores = cinquilloScores;
	}

	public ScoreUserModel getBriscaScores() {
		return briscaScores;
	}

	public void setBriscaScores(ScoreUserModel briscaScores) {
		this.briscaScores = briscaScores;
	}

	/**
	 * Not part of the JSON, parcel or preference storage; it lives only in this instance.
	 */
	public boolean isSearching;

	public boolean isSearching() {
		return isSearching;
	}

	public void setIsSearching(boolean isSearching) {
		this.isSearching = isSearching;
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}

	/**
	 * Writes the id, the nick, then the five score objects through writeValue, and a reader must
	 * keep this order. pwd, email, express and isSearching are not written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeLong(this.idUser);
		dest.writeString(this.nick);
		dest.writeValue(this.generalScores);
		dest.writeValue(this.escobaScores);
		dest.writeValue(this.tuteScores);
		dest.writeValue(this.cinquilloScores);
		dest.writeValue(this.briscaScores);
	}

	static public UserModel loadFromMemory(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("MyPreferences",
				Context.MODE_PRIVATE);
		// The "usermodel" flag, not the data keys, decides whether a stored user exists.
		boolean userInMemory = prefs.getBoolean("usermodel", false);
		if( userInMemory )
		{
			UserModel user = new UserModel();
			// Missing data keys fall back to 0 and "". putString with null removes the key, so a
			// user saved with a null nick loads with "".
			user.idUser = prefs.getLong("usermodeliduser", 0);
			user.nick = prefs.getString("usermodelnick", "");
			user.pwd = prefs.getString("usermodelpwd", "");
			user.email = prefs.getString("usermodelemail", "");
            user.express = false;
			return user;
		}

		return null;
	}

	public void saveToMemory(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("MyPreferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putLong("usermodeliduser", this.idUser);
		prefsEditor.putString("usermodelnick", this.nick);
		prefsEditor.putString("usermodelpwd", this.pwd);
		prefsEditor.putString("usermodelemail", this.email);
		// All five writes apply together on commit, so the flag is not seen true without the data
		// written alongside it.
		prefsEditor.putBoolean("usermodel", true);
		prefsEditor.commit();
	}   

	public void deleteFromMemory(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("MyPreferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.remove("usermodeliduser");
		prefsEditor.remove("usermodelnick");
		prefsEditor.remove("usermodelpwd");
		prefsEditor.remove("usermodelemail");
		// Removing the flag makes loadFromMemory return null from then on.
		prefsEditor.remove("usermodel");
		prefsEditor.commit();
	}   
}
