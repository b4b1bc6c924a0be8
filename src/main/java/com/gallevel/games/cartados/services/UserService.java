/*
 * Sends account, profile, search and ranking requests to the users/ REST paths and reports replies
 * through a UserDelegate. Each request method stores the delegate and a new RestClient in shared
 * fields, adds parameters and starts an asynchronous GET, POST or PUT with this object as the
 * RestClient's callback. RequestSucess picks the result type from the shape of the JSON body: a
 * "response" string, a single user, an express flag, or a "users" array. That array becomes
 * ranking entries or plain users depending on the AppData isRanking flag, which ranking() sets and
 * the parse and failure paths clear. A list reply that arrives while the flag is set is therefore
 * read as ranking entries.
 */
package com.gallevel.games.cartados.services;

import android.util.Log;

import com.gallevel.games.cartados.AppData;
import com.gallevel.games.cartados.baseProxy.RequestMethod;
import com.gallevel.games.cartados.baseProxy.RestClient;
import com.gallevel.games.cartados.baseProxy.RestClientDelegate;
import com.gallevel.games.cartados.models.UserModel;
import com.gallevel.games.cartados.models.UserRankingModel;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserService implements RestClientDelegate {

	/**
	 * Receiver for the pending request; each request method overwrites it, so replies go to the
	 * delegate passed most recently.
	 */
	private UserDelegate userDelegate;
	
	/**
	 * Host base captured once at class initialisation; every URL is this + "users/" + a path
	 * constant.
	 */
	private static final String API_ENDPOINT =  AppData.getInstance().getHost();
	private RestClient client;
	
	private static final String PATH_USERS = "users/";	
	private static final String PATH_CREATE = "create";
	private static final String PATH_LOGIN = "login";
	private static final String PATH_MODIFY = "changedata";
	private static final String PATH_DISCONNECT = "disconnect";
	private static final String PATH_RECENT = "getrecent";
	private static final String PATH_EMAIL = "recoverdata";
	private static final String PATH_GETONE = "getone";
	private static final String PATH_UPDATE_URI = "updateuri";
	private static final String PATH_RANKING = "getranking";
	private static final String PATH_GET_EXPRESS = "getexpress";
	private static final String PATH_SET_EXPRESS = "setexpress";
	private static final String PATH_NICK = "getnick";

	/**
	 * Request parameter names; numbers and booleans are turned into text with String.valueOf
	 * before being added.
	 */
	private static final String kNick = "nick";
	private static final String kPwd = "pwd";
	private static final String kEmail = "email";
	private static final String kIdUser= "idUser";
	private static final String kUri = "uri";
	private static final String kChatBloqued = "chatBloqued";
	private static final String kType = "typeGame";
	private static final String kPage = "page";
	private static final String kExpress = "express";
	private static final String kNumber = "number";
	
	
	/**
	 * Sends nick, password, email and the uri held in AppData via POST; if building or sending
	 * throws, the delegate gets code 690.
	 */
	public void createUser(String nick, String pwd, String email, UserDelegate delegate){
		userDelegate = delegate;
		String baseurlString = API_ENDPOINT + PATH_USERS + PATH_CREATE;
		client = new RestClient( baseurlString ); 			
		try {
			client.addParam(kNick, nick);
			client.addParam(kPwd, pwd	);
			client.addParam(kEmail, email);
			client.addParam(kUri, AppData.getInstance().uri);
			
			client.asyncExecute( RequestMethod.POST , this );	

		} catch (Exception e) {			
			Log.e("Error UserService", "Error al ejecutar createUser");
			userDelegate.usersFault(690, "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");	
		}
	}
	
	/**
	 * Fetches page number `page` of the getnick listing for the given nick, sending idUser
	 * alongside it.
	 */
	public void getNickUsers(String nick, long idUser, int page, UserDelegate delegate){
		userDelegate = delegate;
		String baseurlString = API_ENDPOINT + PATH_USERS + PATH_NICK;
		client = new RestClient( baseurlString ); 			
		try {
			client.addParam(kNick, nick);
			client.addParam(kIdUser, String.valueOf(idUser));
			client.addParam(kPage, String.valueOf(page));
			// Fixed page size of 15, the same value ranking sends.
			client.addParam(kNumber, String.valueOf(15));
			
			client.asyncExecute( RequestMethod.GET , this );	

		} catch (Exception e) {			
			Log.e("Error UserService", "Error al ejecutar getNickUsers");
			userDelegate.usersFault(690, "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");	
		}
	}
	
	/**
	 * GET with only the user id; a "users" array in the reply reaches the delegate as a
	 * LinkedList<UserModel> unless isRanking is still set.
	 */
	public void getRecentUsers(long idUser, UserDelegate delegate){
		userDelegate = delegate;
		String baseurlString = API_ENDPOINT + PATH_USERS + PATH_RECENT;
		client = new RestClient( baseurlString ); 			
		try {
			client.addParam(kIdUser, String.valueOf(idUser));
			client.asyncExecute( RequestMethod.GET , this );	

		} catch (Exception e) {			
			Log.e("Error UserService", "Error al ejecutar getRecentUsers");
			userDelegate.usersFault(690, "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");	
		}
	}
	
	/**
	 * A reply holding a "user" object without "express" is delivered as a single UserModel.
	 */
	public void getProfile(long idUser, UserDelegate delegate){
		userDelegate = delegate;
		String baseurlString = API_ENDPOINT + PATH_USERS + PATH_GETONE;
		client = new RestClient( baseurlString ); 			
		try {
			client.addParam(kIdUser, String.valueOf(idUser));
			client.asyncExecute( RequestMethod.GET , this );	

		} catch (Exception e) {			
			Log.e("Error UserService", "Error al ejecutar getProfile");
			userDelegate.usersFault(690, "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");	
		}
	}
	
	/**
	 * Sends nick and password by POST together with the uri from AppData, the same uri createUser
	 * sends.
	 */
	public void login(String nick, String pwd, UserDelegate delegate){
		userDelegate = delegate;
		String baseurlString = API_ENDPOINT + PATH_USERS + PATH_LOGIN;
		client = new RestClient( baseurlString ); 			
		try {
			client.addParam(kNick, nick);
			client.addParam(kPwd, pwd);
			client.addParam(kUri, AppData.getInstance().uri);
			client.asyncExecute( RequestMethod.POST , this );	

		} catch (Exception e) {			
			Log.e("Error UserService", "Error al ejecutar login");
			userDelegate.usersFault(690, "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");			
		}
	}
	
	
	/**
	 * GET with only the email address; code 690 if the request cannot be built or sent.
	 */
	public void email(String email, UserDelegate delegate){
		userDelegate = delegate;
		String baseurlString = API_ENDPOINT + PATH_USERS + PATH_EMAIL;
		client = new RestClient( baseurlString ); 			
		try {
			client.addParam(kEmail, email);
			client.asyncExecute( RequestMethod.GET , this );	

		} catch (Exception e) {			
			Log.e("Error UserService", "Error al ejecutar email");
			userDelegate.usersFault(690, "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");			
		}
	}
	
	/**
	 * Sends every profile field in one PUT; a null chatBloqued goes out as the text "null",
	 * because String.valueOf of a null Object returns that.
	 */
	public void modify(long idUser, String nick, String email, String pwd, Boolean chatBloqued, UserDelegate delegate){
		userDelegate = delegate;
		String baseurlString = API_ENDPOINT + PATH_USERS + PATH_MODIFY;
		client = new RestClient( baseurlString ); 	
									
		try {
			client.addParam(kIdUser, String.valueOf(idUser));
			client.addParam(kNick, nick);
			client.addParam(kEmail, email);
			client.addParam(kPwd, pwd);
			client.addParam(kChatBloqued, String.valueOf(chatBloqued));			
			

			client.asyncExecute( RequestMethod.PUT , this );			
		} catch (Exception e) {			
			Log.e("Error UserService", "Error al ejecutar modificar perfil");
			userDelegate.usersFault(690, "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");			
		}
	}
	
	/**
	 * Unlike most requests here, an exception while building or sending is only logged and the
	 * delegate is not told.
	 */
	public void disconnect(long idUser, UserDelegate delegate){
		userDelegate = delegate;
		String baseurlString = API_ENDPOINT + PATH_USERS + PATH_DISCONNECT;
		client = new RestClient( baseurlString ); 			
		try {
			client.addParam(kIdUser, String.valueOf(idUser));
			client.asyncExecute( RequestMethod.PUT , this );			
		} catch (Exception e) {			
			Log.e("Error UserService", "Error al ejecutar el disconnect");
		}
	}
	
	/**
	 * Raises AppData.isRanking before the request so RequestSucess reads the "users" array as
	 * UserRankingModel entries. The user id is sent only for page 0: page 0 sends idUser,
	 * typeGame, page and number=15, while page 2 sends only the last three. Setup exceptions are
	 * only logged.
	 */
	public void ranking(long idUser, int type, int page, UserDelegate delegate){
		userDelegate = delegate;
		String baseurlString = API_ENDPOINT + PATH_USERS + PATH_RANKING;
		AppData.getInstance().isRanking = true;
		client = new RestClient( baseurlString ); 			
		try {
			if(page == 0){
				client.addParam(kIdUser, String.valueOf(idUser));
			}
			
			client.addParam(kType, String.valueOf(type));
			client.addParam(kPage, String.valueOf(page));
			client.addParam(kNumber, String.valueOf(15));
			client.asyncExecute( RequestMethod.GET , this );	

		} catch (Exception e) {			
			Log.e("Error UserService", "Error al ejecutar el ranking");
		}
	}
	
	/**
	 * PUT of a new uri for the account identified by nick, not by id.
	 */
	public void updateUri(String nick, String uri, UserDelegate delegate){
		userDelegate = delegate;
		String baseurlString = API_ENDPOINT + PATH_USERS + PATH_UPDATE_URI;
		client = new RestClient( baseurlString ); 	
									
		try {
			client.addParam(kNick, nick);
			client.addParam(kUri, uri);	

			client.asyncExecute( RequestMethod.PUT , this );			
		} catch (Exception e) {			
			Log.e("Error UserService", "Error al ejecutar modificar uri");
			userDelegate.usersFault(690, "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");			
		}
	}
	
	/**
	 * The reply is a "user" object holding "express"; RequestSucess stores that flag on AppData's
	 * user and delivers it as a Boolean.
	 */
	public void getExpress(long idUser, UserDelegate delegate){
		userDelegate = delegate;
		String baseurlString = API_ENDPOINT + PATH_USERS + PATH_GET_EXPRESS;
		client = new RestClient( baseurlString ); 			
		try {
			client.addParam(kIdUser, String.valueOf(idUser));
			client.asyncExecute( RequestMethod.GET , this );	

		} catch (Exception e) {			
			Log.e("Error UserService", "Error al ejecutar getExpress");
			userDelegate.usersFault(690, "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");	
		}
	}
	
	/**
	 * String.valueOf sends the flag as "true" or "false", or as "null" for a null Boolean.
	 */
	public void setExpress(long idUser, Boolean express, UserDelegate delegate){
		userDelegate = delegate;
		String baseurlString = API_ENDPOINT + PATH_USERS + PATH_SET_EXPRESS;
		client = new RestClient( baseurlString ); 			
		try {
			client.addParam(kIdUser, String.valueOf(idUser));
			client.addParam(kExpress, String.valueOf(express));	
			client.asyncExecute( RequestMethod.PUT , this );	

		} catch (Exception e) {			
			Log.e("Error UserService", "Error al ejecutar setExpress");
			userDelegate.usersFault(690, "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");	
		}
	}
	

	/**
	 * Cancels only the last RestClient created, since each request replaces client; does nothing
	 * before the first request.
	 */
	public void stopTask(){
		
		if(client != null){
                client.stopTask();
		}
	}
	
	/**
	 * Clears isRanking first, so the flag is reset whether parsing succeeds or not. Builds one
	 * UserRankingModel per element of the "users" array. On a JSON error it reports 692 (status
	 * and body present) or 691 itself and returns null, which tells RequestSucess to stop.
	 */
	private LinkedList<UserRankingModel> parseJSONResponseRanking (JSONObject jsonResponse){
		
		AppData.getInstance().isRanking = false;
		LinkedList<UserRankingModel> users = new LinkedList<UserRankingModel>();
		
		try {
			JSONArray jsonArray = jsonResponse.getJSONArray("users");
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);	
				UserRankingModel user = UserRankingModel.createFromJSONObject(jsonObject);
				users.add(user);					
			}
		} catch (JSONException e) {
			
			Log.e("Error UserService", "Error al parsear una Lista de Usuarios");
			if (client != null && client.getResponseCode() != 0 && client.getResponse() != null){
				userDelegate.usersFault(692, "Error al parsear los datos. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
			}
			else{
				userDelegate.usersFault(691, "Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
			}
			return null;
		}
						
		return users;		
	}
	
	/**
	 * Works like the ranking parser but builds UserModel entries and leaves isRanking untouched;
	 * an empty array gives an empty list, not null.
	 */
	private LinkedList<UserModel> parseJSONResponseList (JSONObject jsonResponse){
		LinkedList<UserModel> users = new LinkedList<UserModel>();
		
		try {
			JSONArray jsonArray = jsonResponse.getJSONArray("users");
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);	
				UserModel user = UserModel.createFromJSONObject(jsonObject);
				users.add(user);					
			}
		} catch (JSONException e) {
			
			Log.e("Error UserService", "Error al parsear una Lista de Usuarios");
			if (client != null && client.getResponseCode() != 0 && client.getResponse() != null){
				userDelegate.usersFault(692, "Error al parsear los datos. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
			}
			else{
				userDelegate.usersFault(691, "Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
			}
			return null;
		}
		
    	
		return users;		
	}

	/**
	 * Reads the nested "user" object; on failure it reports the fault itself and returns null,
	 * otherwise it returns the parsed model.
	 */
	private UserModel parseJSONResponseSingle (JSONObject jsonResponse){
		UserModel user = new UserModel();		
			
		try {
			JSONObject jsonUser = jsonResponse.getJSONObject("user");
			user = UserModel.createFromJSONObject(jsonUser);
			
		} catch (JSONException e) {
			Log.e("Error UserService", "Error al parsear un Usuario");
			
			if (client != null && client.getResponseCode() != 0 && client.getResponse() != null){
				userDelegate.usersFault(692, "Error al parsear los datos. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
			}
			else{
				userDelegate.usersFault(691, "Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
			}
			return null;
		}
		return user;
	}
	
	/**
	 * The order of checks matters: "response" is tested before "user", and any body with neither
	 * key falls to the list branch. There a missing "users" array makes the parser report 692 or
	 * 691. Results go out as String, UserModel, Boolean or LinkedList depending on the branch
	 * taken.
	 */
	@Override
	public void RequestSucess(String result, RestClient client) {
		try {				
				JSONObject jsonResponse = new JSONObject(client.getResponse());
				
				if (!jsonResponse.isNull("response")) { //Cuando nos devuelte solo una respuesta con variable response
							
						if (client != null && client.getResponseCode() != 0 && client.getResponse() != null){
							userDelegate.usersResult(jsonResponse.getString("response"));
						}
						else{
							userDelegate.usersFault(691, "Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
						}
				}
                                else if (!jsonResponse.isNull("user")){//Cuando el objeto contiene una respuesta con user, o es el get express o es un usuario                                

                                     // An "express" key inside "user" marks the getexpress reply;
                                     // if it is absent or JSON null, the object is read as a full
                                     // user profile.
                                     if (jsonResponse.getJSONObject("user").isNull("express")){ //Cuando el objeto contiene solo una respuesta que es el User

                                        UserModel user = parseJSONResponseSingle(jsonResponse);
                                        if (user == null) return; // its fault is reported

                                        if (client != null && client.getResponseCode() != 0 && client.getResponse() != null){
                                                userDelegate.usersResult(user);
                                        }
                                        else{
                                                userDelegate.usersFault(691, "Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
                                        }
                                     }
                                     else{ //Cuando el objeto contiene solo una respuesta que es el express
                                         // org.json's getBoolean also accepts the strings "true"
                                         // and "false". The flag is cached on AppData's user
                                         // before the delegate sees it.
                                         boolean express = jsonResponse.getJSONObject("user").getBoolean("express");
                                         AppData.getInstance().user.setExpress(express);
                                         
                                         if (client != null && client.getResponseCode() != 0 && client.getResponse() != null){
                                            userDelegate.usersResult(express);
                                         }
                                         else{
                                             userDelegate.usersFault(691, "Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
                                         }
                                     }
                                }
				   else{
						// isRanking, set by ranking(), decides whether the same "users" array
						// shape becomes ranking entries or plain users.
						if(AppData.getInstance().isRanking){

                                                        LinkedList<UserRankingModel> users = parseJSONResponseRanking(jsonResponse);
                                                        if (users == null) return; // its fault is reported

                                                        if (client != null && client.getResponseCode() != 0 && client.getResponse() != null){
                                                                userDelegate.usersResult(users);
                                                        }
                                                        else{
                                                                AppData.getInstance().isRanking = false;
                                                                userDelegate.usersFault(691, "Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
                                                        }
							
						}
						else{
							
							LinkedList<UserModel> users = parseJSONResponseList(jsonResponse);
							if (users == null) return; // its fault is reported
														
							if (client != null && client.getResponseCode() != 0 && client.getResponse() != null){
								userDelegate.usersResult(users);
							}
							else{
								userDelegate.usersFault(691, "Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
							}
						}
                                   }
			} catch (JSONException e) {
				// Reached when the body is not valid JSON or a nested read such as
				// getJSONObject("user") fails; 692 needs a status code and body, otherwise 691.
				Log.i("Info UserService", "PETA");
				if (client != null && client.getResponseCode() != 0 && client.getResponse() != null){
					userDelegate.usersFault(692, "Error al parsear los datos. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
				}
				else{
					userDelegate.usersFault(691, "Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
				}
				
			} 
		
		} 

	/**
	 * Drops isRanking first, so a failed ranking request does not make the next list reply parse
	 * as ranking entries. Then forwards the status code with the body minus its first 10 and last
	 * 3 characters. The length >= 13 check keeps substring(10, length - 3) valid, e.g. a
	 * 13-character body yields an empty message.
	 */
	@Override
	public void RequestFail(RestClient client) {
		
		if(AppData.getInstance().isRanking){
			AppData.getInstance().isRanking = false;
		}
		if (client != null && client.getResponseCode() != 0 && client.getResponse() != null && client.getResponse().length() >= 13){
			userDelegate.usersFault(client.getResponseCode(),client.getResponse().substring(10,client.getResponse().length()-3));
			
	        }
		else{
			userDelegate.usersFault(691, "Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
		}
		
	}

}
