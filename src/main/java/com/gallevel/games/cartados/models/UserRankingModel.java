package com.gallevel.games.cartados.models;

import org.json.JSONObject;

/**
 * One row of a ranking. A ranking of 0 means the user has not played that game.
 */
public class UserRankingModel
{
	public long idUser;
	public String nick;
	public int points;
	public int ranking;

	public static UserRankingModel createFromJSONObject(JSONObject jObject)
	{
		UserRankingModel user = new UserRankingModel();
		user.idUser = jObject.optLong("idUser");
		user.nick = jObject.optString("nick");
		user.points = jObject.optInt("points");
		user.ranking = jObject.optInt("ranking");
		return user;
	}

	public String getNick()
	{
		return nick;
	}

	public int getPoints()
	{
		return points;
	}

	public int getRanking()
	{
		return ranking;
	}
}
