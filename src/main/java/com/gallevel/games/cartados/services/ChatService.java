package com.gallevel.games.cartados.services;

import android.util.Log;

import com.gallevel.games.cartados.AppData;
import com.gallevel.games.cartados.baseProxy.RequestMethod;
import com.gallevel.games.cartados.baseProxy.RestClient;
import com.gallevel.games.cartados.baseProxy.RestClientDelegate;
import com.gallevel.games.cartados.models.ChatModel;
import com.gallevel.games.cartados.models.MessageModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to perform REST service request at the Chat module.
 */

public class ChatService implements RestClientDelegate 
{
	/**
	 * Read once when the class loads. Paths are appended directly, so the host must end with a
	 * separator.
	 */
	private final static String API_ENDPOINT = AppData.getInstance().getHost();
	private final static String PATH_CHATS = "chats/";
	private final static String PATH_GET_ONE = "getone";
	private final static String PATH_SEND_MESSAGE = "sendmessage";
	private final static String PATH_BLOCK = "block";
	private final static String PATH_GET_MORE = "getmore";
	private final static String PATH_LEAVE_ONE = "leaveone";
	private final static String PATH_GET_MESSAGE = "getmessage";
	
	private final static String kIdUser = "idUser";
	private final static String kIdGame = "idGame";
	private final static String kIdUser1 = "idUser1";
	private final static String kIdUser2 = "idUser2";
	private final static String kText = "text";
	private final static String kCount = "count";
	private final static String kPage = "page";
	private final static String kIdMessage = "idMessage";
	
	/**
	 * Only the latest request is kept. Each call replaces the client and the delegate, so stopTask
	 * and all callbacks refer to the most recent call.
	 */
	private RestClient client;
	private ChatDelegate chatDelegate;
	
	/**
	 * Method used to get a chat and its messages
	 */
	
	public void getChat(long idUser, long idGame, ChatDelegate delegate)
	{
		chatDelegate = delegate;
		
		String baseurlString = API_ENDPOINT + PATH_CHATS + PATH_GET_ONE;
		client = new RestClient(baseurlString);
		
		try
		{
		 	// The parameter names must match what the server expects. Chat calls use idUser and
		 	// idGame, but sendMessage uses idUser1 and idUser2.
		 	client.addParam(kIdUser, String.valueOf(idUser));
			client.addParam(kIdGame, String.valueOf(idGame));
			
			client.asyncExecute(RequestMethod.GET, this);
		 }
		 catch (Exception e) 
		 {
			 Log.e("Error ChatService", "Error al ejecutar getChat");
			 chatDelegate.chatsFault(690, 
					 "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
		 }
	}
	
	/**
	 * Method used to send a message
	 */
	
	public void sendMessage(long idUser1, long idUser2, long idGame, String text, ChatDelegate delegate)
	{
		chatDelegate = delegate;
		
		String baseurlString = API_ENDPOINT + PATH_CHATS + PATH_SEND_MESSAGE;
		client = new RestClient(baseurlString);
		
		try
		{
		 	client.addParam(kIdUser1, String.valueOf(idUser1));
			client.addParam(kIdUser2, String.valueOf(idUser2));
		 	client.addParam(kIdGame, String.valueOf(idGame));
			client.addParam(kText, text);
			
			client.asyncExecute(RequestMethod.POST, this);
		 }
		 catch (Exception e) 
		 {
			 Log.e("Error ChatService", "Error al ejecutar sendMessage");
			 chatDelegate.chatsFault(690, 
					 "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
		 }
	}
	
	/**
	 * Method used to request more messages from a given conversation.
	 */
	
	public void getMoreMessages(long idUser, long idGame, int count, int page, ChatDelegate delegate)
	{
		chatDelegate = delegate;
		
		String baseurlString = API_ENDPOINT + PATH_CHATS + PATH_GET_MORE;
		client = new RestClient(baseurlString);
		
		try
		{
			client.addParam(kIdUser, String.valueOf(idUser));
			client.addParam(kIdGame, String.valueOf(idGame));
		 	// count and page are sent exactly as given, with no range check here.
		 	client.addParam(kCount, String.valueOf(count));
		 	client.addParam(kPage, String.valueOf(page));
			
		 	client.asyncExecute(RequestMethod.GET, this);
		 }
		 catch (Exception e) 
		 {
			 Log.e("Error ChatService", "Error al ejecutar getMoreMessages");
			 chatDelegate.chatsFault(690, 
					 "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
		 }
	}
	
	/**
	 * Method used to block the chat of a given game
	 */
	
	public void blockUser(long idUser, long idGame, ChatDelegate delegate)
	{
		chatDelegate = delegate;
		
		String baseurlString =  API_ENDPOINT + PATH_CHATS +  PATH_BLOCK;
		client = new RestClient(baseurlString);
		
		try
		{
			client.addParam(kIdUser, String.valueOf(idUser));
			client.addParam(kIdGame, String.valueOf(idGame));
			
			client.asyncExecute(RequestMethod.PUT, this);
		 }
		 catch (Exception e) 
		 {
			 Log.e("Error ChatService", "Error al ejecutar blockUser");
			 chatDelegate.chatsFault(690, 
					 "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
		 }
	}
	
	/**
	 * Method used to get a message from a given conversation.
	 */
	
	public void getMessage(long idMessage, ChatDelegate delegate)
	{
		chatDelegate = delegate;
		
		String baseurlString =  API_ENDPOINT + PATH_CHATS +  PATH_GET_MESSAGE;
		client = new RestClient(baseurlString);
		
		try
		{
			client.addParam(kIdMessage, String.valueOf(idMessage));
			client.asyncExecute(RequestMethod.GET, this);
		 }
		 catch (Exception e) 
		 {
			 Log.e("Error ChatService", "Error al ejecutar getMessage");
			 chatDelegate.chatsFault(690, 
					 "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
		 }
	}
	
	/**
	 * Method used to leave a conversation.
	 */
	
	public void leaveOneConversation(long idUser, long idGame)
	{
		// Uses a local client and no delegate. The call is fire-and-forget, stopTask cannot cancel
		// it, and nothing is reported unless sending throws.
		String baseurlString =  API_ENDPOINT + PATH_CHATS +  PATH_LEAVE_ONE;
		RestClient client = new RestClient(baseurlString);
		
		try
		{
			client.addParam(kIdUser, String.valueOf(idUser));
			client.addParam(kIdGame, String.valueOf(idGame));
			
			client.asyncExecute(RequestMethod.PUT);
		 }
		 catch (Exception e) 
		 {
			 Log.e("Error ChatService", "Error al ejecutar blockUser");
		 }
	}
	
	/**
	 * Method used to stop some asynchronous request
	 */
	
	public void stopTask()
	{
		if(client != null)
			client.stopTask();
	}
	
	/**
	 * Parse a ChatModel from a JSONObject
	 * 
	 * @param jsonResponse JSON object obtained through a REST service
	 * @return ChatModel model object from the JSON data
	 */
	
	private ChatModel parseJSONResponseChat(JSONObject jsonResponse)
	{
		// If the "chat" key cannot be read, the fault is reported here and null is returned to
		// the caller, which then reports nothing more.
		ChatModel chat = new ChatModel();
		
		try 
		{
			JSONObject jsonChat = jsonResponse.getJSONObject("chat");
			
			chat = ChatModel.createFromJSONObject(jsonChat);
		} 
		catch (JSONException e) 
		{
			Log.e("Error ChatService", "Error al parsear un Chat");
			if(client != null && client.getResponseCode() != 0 && client.getResponse() != null)
			{
				chatDelegate.chatsFault(692, 
						"Error al parsear los datos. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
			}
			else
			{
				chatDelegate.chatsFault(691, 
						"Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
			}
			return null;
		}
		
		return chat;
	}
	
	/**
	 * Parse a MessageModel from a JSONObject
	 * 
	 * @param jsonResponse JSON object obtained through a REST service
	 * @return MessageModel model object from the JSON data
	 */
	
	private MessageModel parseJSONResponseMessage(JSONObject jsonResponse)
	{
		// If the "message" key cannot be read, the fault is reported here and null is returned
		// to the caller, which then reports nothing more.
		MessageModel message = new MessageModel();
		
		try 
		{
			JSONObject jsonMessage = jsonResponse.getJSONObject("message");
			
			message = MessageModel.createFromJSONObject(jsonMessage);
		} 
		catch (JSONException e) 
		{
			Log.e("Error ChatService", "Error al parsear un Message");
			if(client != null && client.getResponseCode() != 0 && client.getResponse() != null)
			{
				chatDelegate.chatsFault(692, 
						"Error al parsear los datos. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
			}
			else
			{
				chatDelegate.chatsFault(691, 
						"Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
			}
			return null;
		}
		
		return message;
	}

	/**
	 * The client parameter shadows the field. Keys are checked in this order: "response", "chat",
	 * "message". The first one that is not null decides the result, and if none are set no
	 * delegate method is called.
	 */
	@Override
	public void RequestSucess(String result, RestClient client) 
	{
		try 
		{
			JSONObject jsonResponse = new JSONObject(client.getResponse());
			
			if(!jsonResponse.isNull("response"))
			{
				// 691 is reported when the client has no response code or body, even though the
				// JSON parsed.
				if(client != null && client.getResponseCode() != 0 && client.getResponse() != null)
				{
					chatDelegate.chatsResult(jsonResponse.getString("response"));
				}
				else
				{
					chatDelegate.chatsFault(691, 
							"Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
				}
			}
			else if(!jsonResponse.isNull("chat"))
			{
			
				// Unlike the Brisca and Cinquillo services, the whole response is passed on, and
				// the parser extracts "chat" itself.
				ChatModel chat = parseJSONResponseChat(jsonResponse);
				if(chat == null) return; // its fault is reported
				
				if(client != null && client.getResponseCode() != 0 && client.getResponse() != null)
				{
					chatDelegate.chatsResult(chat);
				}
				else
				{
					chatDelegate.chatsFault(691, 
							"Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
				}
			}
			else if(!jsonResponse.isNull("message"))
			{
			
				// The whole response is passed on, and the parser extracts "message" itself.
				MessageModel message = parseJSONResponseMessage(jsonResponse);
				if(message == null) return; // its fault is reported
				
				if(client != null && client.getResponseCode() != 0 && client.getResponse() != null)
				{
					chatDelegate.chatsResult(message);
				}
				else
				{
					chatDelegate.chatsFault(691, 
							"Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
				}
			}
			
		} 
		catch (JSONException e) 
		{
			Log.i("Info ChatService", "PETA");
			if(client != null && client.getResponseCode() != 0 && client.getResponse() != null)
			{
				// 692 means a body arrived but did not parse as JSON.
				chatDelegate.chatsFault(692, 
						"Error al parsear los datos. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
			}
			else
			{
				chatDelegate.chatsFault(691, 
						"Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
			}
		}
	}

	/**
	 * Passes on the server's status code, with the message cut out of the body.
	 */
	@Override
	public void RequestFail(RestClient client) 
	{
		if(client != null && client.getResponseCode() != 0 && client.getResponse() != null && client.getResponse().length() >= 13)
		{
			// The body is at least 13 characters long (a shorter one gets 691). The first 10 and
			// last 3 characters are dropped, so a 20-character body yields characters 10 to 16.
			chatDelegate.chatsFault(client.getResponseCode(), 
					client.getResponse().substring(10, client.getResponse().length() - 3));
		}
		else
		{
			chatDelegate.chatsFault(691, 
					"Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
		}
	}
}
