/*
 * Holds one player's Escoba score as four integers and one flag, filled from JSON keys of the same
 * names and written to an Android Parcel in declaration order. parseStructure lists the same five
 * keys with their setters.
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
 * Class which contains the data of the points in the escoba game.
 */
public class ScoreEscobaModel implements Parcelable, ParseableVO
{

	public int points;
	public int escobas;
	public int sevens;
	public int golds;
	/**
	 * The only non-integer field, so it is read with optBoolean and parcelled as a byte.
	 */
	public boolean guindis;

	public ScoreEscobaModel()
	{
		super();
	}

	public static ScoreEscobaModel createFromJSONObject(JSONObject jObject)
	{
		// Missing or wrongly typed keys give 0 from optInt and false from optBoolean, so no key is
		// required.
		ScoreEscobaModel score = new ScoreEscobaModel();
		score.setPoints(jObject.optInt("points"));
		score.setEscobas(jObject.optInt("escobas"));
		score.setSevens(jObject.optInt("sevens"));
		score.setGolds(jObject.optInt("golds"));
		score.setGuindis(jObject.optBoolean("guindis"));
		return score;
	}
	
	@Override
	public ArrayList<ParseableVOParam> parseStructure()
	{
		// Setter names are strings the compiler does not check, so renaming a setter also means
		// editing its entry here.
		ArrayList<ParseableVOParam> params = new ArrayList<ParseableVOParam>();
		params.add(new ParseableVOParam(ParseableVOParamType.INT, "setPoints", "points"));
		params.add(new ParseableVOParam(ParseableVOParamType.INT, "setEscobas", "escobas"));
		params.add(new ParseableVOParam(ParseableVOParamType.INT, "setSevens", "sevens"));
		params.add(new ParseableVOParam(ParseableVOParamType.INT, "setGolds", "golds"));
		params.add(new ParseableVOParam(ParseableVOParamType.BOOL, "setGuindis", "guindis"));
		return params;
	}

	public int getPoints()
	{
		return points;
	}

	public void setPoints(int points)
	{
		this.points = points;
	}

	public int getEscobas()
	{
		return escobas;
	}

	public void setEscobas(int escobas)
	{
		this.escobas = escobas;
	}

	public int getSevens()
	{
		return sevens;
	}

	public void setSevens(int sevens)
	{
		this.sevens = sevens;
	}

	public int getGolds()
	{
		return golds;
	}

	public void setGolds(int golds)
	{
		this.golds = golds;
	}

	public boolean getGuindis()
	{
		return guindis;
	}

	public void setGuindis(boolean guindis)
	{
		this.guindis = guindis;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Four ints then one byte, in declaration order. A reader must consume exactly these five
		// values in this order.
		dest.writeInt(this.points);
		dest.writeInt(this.escobas);
		dest.writeInt(this.sevens);
		dest.writeInt(this.golds);
		// true is stored as 1 and false as 0.
		dest.writeByte((byte) (guindis ? 1 : 0));
	}

}
