/*
 * Holds one player's Tute score as seven integer fields, filled from JSON keys of the same names
 * and written to an Android Parcel in declaration order. Its keys, setters and parcel layout match
 * those of ScoreBriscaModel field for field.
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
 * Class which represents the points of a player in tute game.
 */
public class ScoreTuteModel implements Parcelable, ParseableVO
{

	public int jacks;
	public int knights;
	public int kings;
	public int threes;
	public int as;
	/**
	 * pointsThisRound and points are separate values, and this class never derives one from the
	 * other.
	 */
	public int pointsThisRound;
	public int points;

	public ScoreTuteModel()
	{
		super();
	}

	public static ScoreTuteModel createFromJSONObject(JSONObject jObject)
	{
		// Each key is optional: optInt gives 0 when a key is missing or not a number, so an empty
		// object produces an all-zero score.
		ScoreTuteModel score = new ScoreTuteModel();
		score.setJacks(jObject.optInt("jacks"));
		score.setKnights(jObject.optInt("knights"));
		score.setKings(jObject.optInt("kings"));
		score.setThrees(jObject.optInt("threes"));
		score.setAs(jObject.optInt("as"));
		score.setPointsThisRound(jObject.optInt("pointsThisRound"));
		score.setPoints(jObject.optInt("points"));
		return score;
	}
	
	@Override
	public ArrayList<ParseableVOParam> parseStructure()
	{
		// Entries keep the field order. Setter names are strings the compiler does not check, so a
		// renamed setter needs its entry updated.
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
		// Seven ints in declaration order with no length prefix. A reader must take them back in
		// the same order, and a new field changes the layout.
		dest.writeInt(this.jacks);
		dest.writeInt(this.knights);
		dest.writeInt(this.kings);
		dest.writeInt(this.threes);
		dest.writeInt(this.as);
		dest.writeInt(this.pointsThisRound);
		dest.writeInt(this.points);
	}
	
}
