/*
 * Turns one server JSON object into a chat message, splitting its single timestamp string into an
 * hour text and a day text with the month moved up by one, and writes the result into an Android
 * Parcel.
 */
package com.gallevel.games.cartados.models;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.gallevel.games.cartados.baseProxy.ParseableVO;
import com.gallevel.games.cartados.baseProxy.ParseableVOParam;
import com.gallevel.games.cartados.baseProxy.ParseableVOParamType;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Class represents a message.
 *
 */
@SuppressLint("ParcelCreator")
public class MessageModel implements Parcelable, ParseableVO {

	public long idUser;
	public String text;
	public String hour;
	public String day;
	public boolean isOtherDay;
	/**
	 * Set only through setState. createFromJSONObject, parseStructure and writeToParcel all leave
	 * it out.
	 */
	public int state;
	
	public MessageModel()
	{
		super();
	}
	
	/**
	 * idUser and text fall back to optLong and optString defaults. The "hour" value must hold a
	 * time, a space and a day written as day/month/year, or the array indexing below throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static MessageModel createFromJSONObject(JSONObject jObject)
	{
		MessageModel message = new MessageModel();
		message.setIdUser(jObject.optLong("idUser"));
		message.setText(jObject.optString("text"));
		// Keeps only the first two colon-separated pieces, so seconds are dropped: a time written
		// 09:45:12 gives "09:45".
		String[] hourAuxArray = jObject.optString("hour").split(":");
		String hour = hourAuxArray[0]+":"+hourAuxArray[1];
		message.setHour(hour);
		// The day is the second space-separated token. It is replaced again below once the month
		// is adjusted.
		message.setDay(jObject.optString("hour").split(" ")[1]);
		String[] arrayDay = message.getDay().split("/");
		String day = arrayDay[0];
		String month = arrayDay[1];
		String year = arrayDay[2];
		// The received month is shifted by one before display
		int month_ = (Integer.valueOf(month) + 1);
		// Only the month is padded: 2 becomes "03" and 11 becomes "12", while day and year keep
		// their received form. A non-numeric month makes Integer.valueOf throw
		// NumberFormatException.
		if (month_ < 10)
			month = "0"+month_;
		else
            month = month_+"";
		message.setDay(day+"/"+month+"/"+year);
		// Always false on creation, so any other value must be set by the caller afterwards.
		message.setOtherDay(false);
		return message;
	}

	@Override
	public ArrayList<ParseableVOParam> parseStructure()
	{
		ArrayList<ParseableVOParam> params = new ArrayList<ParseableVOParam>();
		params.add(new ParseableVOParam(ParseableVOParamType.LONG, "setIdUser", "idUser"));
		params.add(new ParseableVOParam(ParseableVOParamType.STRING, "setText", "text"));
		params.add(new ParseableVOParam(ParseableVOParamType.STRING, "setHour", "hour"));
		params.add(new ParseableVOParam(ParseableVOParamType.STRING, "setDay", "day"));
		params.add(new ParseableVOParam(ParseableVOParamType.BOOL, "setOtherDay", "isOtherDay"));
		return params;
	}

	public long getIdUser()
	{
		return idUser;
	}

	public void setIdUser(long idUser)
	{
		this.idUser = idUser;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getHour()
	{
		return hour;
	}

	public void setHour(String hour)
	{
		this.hour = hour;
	}

	public String getDay()
	{
		return day;
	}

	public void setDay(String day)
	{
		this.day = day;
	}

	public boolean isOtherDay()
	{
		return isOtherDay;
	}

	public void setOtherDay(boolean isOtherDay)
	{
		this.isOtherDay = isOtherDay;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Writes idUser, text, hour, day and isOtherDay in that order. A reader must follow the
		// same order, and state is not part of the layout.
		dest.writeLong(this.idUser);
		dest.writeString(this.text);
		dest.writeString(this.hour);
		dest.writeString(this.day);
		dest.writeByte((byte) (isOtherDay ? 1 : 0));
	}

}
