/*
 * Holds one chat thread: its id, its messages and whether the user is blocked.
 * createFromJSONObject builds it from JSON and then marks the day boundaries between consecutive
 * messages. parseStructure lists the same fields for the ParseableVO mapping, and writeToParcel
 * flattens them for parcels.
 */
package com.gallevel.games.cartados.models;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.gallevel.games.cartados.baseProxy.ParseableVO;
import com.gallevel.games.cartados.baseProxy.ParseableVOParam;
import com.gallevel.games.cartados.baseProxy.ParseableVOParamType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class ChatModel implements Parcelable, ParseableVO {
	public long idChat;
	public ArrayList<MessageModel> messages;
	public boolean userBlocked;

	public ChatModel(){
		super();
	}
	
	public static ChatModel createFromJSONObject(JSONObject jsonObj){
		ChatModel chat = new ChatModel();
		// userBlocked is read before the id check, so a chat with a missing or zero idChat is
		// discarded even when that flag is set, and the caller gets null instead of a model.
		chat.setUserBlocked(jsonObj.optBoolean("userBlocked"));
		chat.setIdChat(jsonObj.optLong("idChat"));
		if(chat.idChat == 0){
			return null;
		}
		
		// messages stays null when the key is absent or JSON null, and entries that are not
		// objects are skipped.
		if(!jsonObj.isNull("messages")){
			ArrayList<MessageModel> messageList = new ArrayList<MessageModel>();
			JSONArray messages = jsonObj.optJSONArray("messages");
			for(int i=0; i<messages.length(); i++){
				JSONObject messageJSON = messages.optJSONObject(i);
				if(messageJSON != null){
					MessageModel messageModel = MessageModel.createFromJSONObject(messageJSON);
					messageList.add(messageModel);
				}
			}
			chat.setMessages(messageList);
		}
		// Flag each message that starts a new day
		for(int i=1; chat.messages != null && i < chat.messages.size(); i++){
			MessageModel prvMsg = chat.messages.get(i-1);
			MessageModel msg = chat.messages.get(i);
			if(!msg.day.equals(prvMsg.day)){
				msg.isOtherDay = true;
			}
		}
		
		return chat;
	}
	
	/*************************************************************************************
	 * ParseableVO Implementation
	 *************************************************************************************/
	@Override
	public ArrayList<ParseableVOParam> parseStructure() {
		ArrayList<ParseableVOParam> structure = new ArrayList<ParseableVOParam>();
		
		structure.add(new ParseableVOParam(ParseableVOParamType.LONG, "setIdChat", "idChat"));				
		// The list field names MessageModel, its element type, as its class.
		structure.add(new ParseableVOParam(MessageModel.class.getName(), "setMessages", "messages"));	
		structure.add(new ParseableVOParam(ParseableVOParamType.BOOL, "setUserBlocked", "userBlocked"));	
		
		return structure;
	}
	
	
	/*************************************************************************************
	 * getters & setters
	 *************************************************************************************/
	public long getIdChat() {
		return idChat;
	}

	public void setIdChat(long idChat) {
		this.idChat = idChat;
	}
	
	public boolean isUserBlocked() {
		return userBlocked;
	}

	public void setUserBlocked(boolean userBlocked) {
		this.userBlocked = userBlocked;
	}

	public ArrayList<MessageModel> getMessages() {
		return messages;
	}

	public void setMessages(ArrayList<MessageModel> messages) {
		this.messages = messages;
	}

	/*************************************************************************************
	 * Parcelable Implementation
	 *************************************************************************************/ 

	@Override
	public int describeContents(){
		return 0;
	}
	@Override
    public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(idChat);
		// Messages are written as a typed list between the id and the blocked flag, and the flag
		// is stored as a byte of 1 or 0. Readers must keep this order.
		dest.writeTypedList(messages);
		dest.writeByte((byte) (userBlocked ? 1 : 0));
    }

	
}
