/*
 * Holds a user's score counters. It is built either by createFromJSONObject or through
 * parseStructure, which pairs each JSON key with the name of the setter to call for an INT value.
 * It writes itself to a Parcel as five ints: wins, draws, lost, ranking, points.
 */
package com.gallevel.games.cartados.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevel.games.cartados.baseProxy.ParseableVO;
import com.gallevel.games.cartados.baseProxy.ParseableVOParam;
import com.gallevel.games.cartados.baseProxy.ParseableVOParamType;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Stats of a user in one game type (or all of them): games won, drawn and lost, ranking and points.
 */
public class ScoreUserModel implements Parcelable, ParseableVO
{

	public int wins;
	public int draws;
	public int lost;
	public int ranking;
	public int points;

	public ScoreUserModel()
	{
		super();
	}

	public static ScoreUserModel createFromJSONObject(JSONObject jObject)
	{
		ScoreUserModel score = new ScoreUserModel();
		// optInt returns 0 for a missing or non-numeric key, so absent stats read as 0.
		score.setWins(jObject.optInt("wins"));
		score.setDraws(jObject.optInt("draws"));
		score.setLost(jObject.optInt("lost"));
		score.setRanking(jObject.optInt("ranking"));
		score.setPoints(jObject.optInt("points"));
		return score;
	}

	@Override
	public ArrayList<ParseableVOParam> parseStructure()
	{
		ArrayList<ParseableVOParam> params = new ArrayList<ParseableVOParam>();
		// These setter names are plain strings that the compiler does not check; they must match
		// the methods below.
		params.add(new ParseableVOParam(ParseableVOParamType.INT, "setWins", "wins"));
		params.add(new ParseableVOParam(ParseableVOParamType.INT, "setDraws", "draws"));
		params.add(new ParseableVOParam(ParseableVOParamType.INT, "setLost", "lost"));
		params.add(new ParseableVOParam(ParseableVOParamType.INT, "setRanking", "ranking"));
		params.add(new ParseableVOParam(ParseableVOParamType.INT, "setPoints", "points"));
		return params;
	}

	public int getWins()
	{
		return wins;
	}

	/**
	 * The parameter is Integer; unboxing a null into the int field throws.
	 */
	public void setWins(Integer wins)
	{
		this.wins = wins;
	}

	public int getDraws()
	{
		return draws;
	}

	public void setDraws(Integer draws)
	{
		this.draws = draws;
	}

	public int getLost()
	{
		return lost;
	}

	public void setLost(Integer lost)
	{
		this.lost = lost;
	}

	public int getRanking()
	{
		return ranking;
	}

	public void setRanking(Integer ranking)
	{
		this.ranking = ranking;
	}

	public int getPoints()
	{
		return points;
	}

	public void setPoints(Integer points)
	{
		this.points = points;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// A reader must take the five ints back in this same order.
		dest.writeInt(this.wins);
		dest.writeInt(this.draws);
		dest.writeInt(this.lost);
		dest.writeInt(this.ranking);
		dest.writeInt(this.points);
	}

}
