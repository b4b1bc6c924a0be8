/*
 * Holds one player's Brisca score as seven integer fields, filled from JSON keys of the same names
 * and written to an Android Parcel in declaration order. parseStructure lists the same seven keys,
 * each with its setter.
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
 * Class which represents the points of a player in brisca game.
 */
public class ScoreBriscaModel implements Parcelable, ParseableVO
{

	public int jacks;
	public int knights;
	public int kings;
	public int threes;
	public int as;
	/**
	 * pointsThisRound and points are stored independently, and nothing in this class adds one into
	 * the other.
	 */
	public int pointsThisRound;
	public int points;

	public ScoreBriscaModel()
	{
		super();
	}

	/**
	 * optInt returns 0 for a missing or non-numeric key, so a partial object yields zeros instead
	 * of an error.
	 */
	public static ScoreBriscaModel createFromJSONObject(JSONObject jObject)
	{
		ScoreBriscaModel score = new ScoreBriscaModel();
		score.setJacks(jObject.optInt("jacks"));
		score.setKnights(jObject.optInt("knights"));
		score.setKings(jObject.optInt("kings"));
		score.setThrees(jObject.optInt("threes"));
		score.setAs(jObject.optInt("as"));
		score.setPointsThisRound(jObject.optInt("pointsThisRound"));
		score.setPoints(jObject.optInt("points"));
		return score;
	}
	
	/**
	 * Entries follow the field order. Setter names are strings the compiler does not check against
	 * the methods below.
	 */
	@Override
	public ArrayList<ParseableVOParam> parseStructure()
	{
		ArrayList<ParseableVOParam> params = new ArrayList<ParseableVOParam>();
		params.add(new ParseableVOParam(ParseableVOParamType.INT, "setJacks", "jacks"));
		params.add(new ParseableVOParam(ParseableVOParamType.INT, "setKnights", "knights"));
		params.add(new ParseableVOParam(ParseableVOParamType.INT, "setKings", "kings"));
		params.add(new ParseableVOParam(ParseableVOParamType.INT, "setThrees", "threes"));
		params.add(new ParseableVOParam(ParseableVOParamType.INT, "setAs", "as"));
		params.add(new ParseableVOParam(ParseableVOParamType.INT, "setPointsThisRound", "pointsThisRound"));
		params.add(new ParseableVOParam(ParseableVOParamType.INT, "setPoints", "points"));
		return params;
	}

	public int getJacks()
	{
		return jacks;
	}

	public void setJacks(int jacks)
	{
		this.jacks = jacks;
	}

	public int getKnights()
	{
		return knights;
	}

	public void setKnights(int knights)
	{
		this.knights = knights;
	}

	public int getKings()
	{
		return kings;
	}

	public void setKings(int kings)
	{
		this.kings = kings;
	}

	public int getThrees()
	{
		return threes;
	}

	public void setThrees(int threes)
	{
		this.threes = threes;
	}

	public int getAs()
	{
		return as;
	}

	public void setAs(int as)
	{
		this.as = as;
	}

	public int getPointsThisRound()
	{
		return pointsThisRound;
	}

	public void setPointsThisRound(int pointsThisRound)
	{
		this.pointsThisRound = pointsThisRound;
	}

	public int getPoints()
	{
		return points;
	}

	public void setPoints(int points)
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
		// Writes all seven ints in declaration order with no count or marker. A reader must take
		// exactly seven ints in this order, and adding a field changes the layout.
		dest.writeInt(this.jacks);
		dest.writeInt(this.knights);
		dest.writeInt(this.kings);
		dest.writeInt(this.threes);
		dest.writeInt(this.as);
		dest.writeInt(this.pointsThisRound);
		dest.writeInt(this.points);
	}
	
}
