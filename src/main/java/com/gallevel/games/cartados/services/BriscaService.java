/*
 * Sends Brisca game actions to a REST server and passes the replies back through a BriscaDelegate.
 * Each public request method stores the delegate, builds a new RestClient for its URL, adds the
 * game and user ids as parameters and runs a PUT asynchronously with this object as the callback
 * receiver. The client then calls RequestSucess or RequestFail. These turn the reply into a
 * string, a parsed BriscaModel or a fault: 690 when building or sending the request throws, 691
 * for unknown errors, 692 for a body that cannot be parsed, and the server's own code otherwise.
 */
package com.gallevel.games.cartados.services;

import android.util.Log;

import com.gallevel.games.cartados.AppData;
import com.gallevel.games.cartados.baseProxy.RequestMethod;
import com.gallevel.games.cartados.baseProxy.RestClient;
import com.gallevel.games.cartados.baseProxy.RestClientDelegate;
import com.gallevel.games.cartados.models.BriscaModel;
import com.gallevel.games.cartados.models.CardModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to perform REST service request at the Brisca module.
 */

public class BriscaService implements RestClientDelegate 
{
	/**
	 * Read once, when the class is initialized. The parts are joined with no separator, so play
	 * targets the host followed by briscas/playgame.
	 */
	private final static String API_ENDPOINT = AppData.getInstance().getHost();
	private final static String PATH_BRISCAS = "briscas/";
	private final static String PATH_PLAY = "playgame";
	private final static String PATH_RETURNSAMPLE = "returnsamplecard";
	private final static String PATH_CHANGESAMPLE = "putsamplecard";
	
	/**
	 * Parameter names used by every request; only play adds the card.
	 */
	private static final String kIdGame = "idGame";
	private static final String kIdUser = "idUser";
	private static final String kCard = "card";
	
	/**
	 * Both fields hold only the latest request, because each public method overwrites them. If an
	 * earlier request is still pending, its callbacks go to the newest delegate, and stopTask
	 * cancels only the newest client.
	 */
	private RestClient client;
	private BriscaDelegate briscaDelegate;

	/**
	 * Method used to play a card
	 * 
	 * @param idGame Game identifier
	 * @param idUser User identifier
	 * @param card Card model object 
	 */
	
	public void play(long idGame, long idUser, CardModel card, BriscaDelegate delegate)
	{
		 // Stored first so the catch blocks below and the asynchronous callbacks can reach it.
		 briscaDelegate = delegate;
		 
		 String baseurlString = API_ENDPOINT + PATH_BRISCAS +  PATH_PLAY;
		 client = new RestClient(baseurlString);
		 
		 // The card travels as JSON text with the keys suit, number and value, sent through
		 // toString as the card parameter.
		 JSONObject jsonCard = new JSONObject();
		 
		 try
		 {
			jsonCard.put("suit", card.getSuit());
			jsonCard.put("number", card.getNumber());
			jsonCard.put("value", card.getValue());

		 }
		 catch (Exception e) 
		 {
			 // After this fault is reported, execution still continues into the next try block.
			 Log.e("Error BriscaService", "Error al ejecutar play");
			 briscaDelegate.briscasFault(690, 
					 "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
		 }
		 
		 try
		 {
		 	client.addParam(kIdGame, String.valueOf(idGame));
			client.addParam(kIdUser, String.valueOf(idUser));
			client.addParam(kCard, jsonCard.toString());
			
			// Returns without waiting; the outcome arrives later through RequestSucess or
			// RequestFail.
			client.asyncExecute(RequestMethod.PUT, this);
		 }
		 catch (Exception e) 
		 {
			 Log.e("Error BriscaService", "Error al ejecutar play");
			 briscaDelegate.briscasFault(690, 
					 "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
		 }
	}
	
	/**
	 * Same flow as play without a card, sent to putsamplecard.
	 */
	public void changeSampleCard(long idGame, long idUser, BriscaDelegate delegate)
	{
		 briscaDelegate = delegate;
		 
		 String baseurlString = API_ENDPOINT + PATH_BRISCAS + PATH_CHANGESAMPLE;
		 client = new RestClient(baseurlString);
		 
		 try
		 {
		 	client.addParam(kIdGame, String.valueOf(idGame));
			client.addParam(kIdUser, String.valueOf(idUser));
			
			client.asyncExecute(RequestMethod.PUT, this);
		 }
		 catch (Exception e) 
		 {
			 Log.e("Error BriscaService", "Error al ejecutar changeSampleCard");
			 briscaDelegate.briscasFault(690, 
					 "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
		 }
	}
	
	/**
	 * Same flow as changeSampleCard, sent to returnsamplecard.
	 */
	public void returnSampleCardWithIdGame(long idGame, long idUser, BriscaDelegate delegate)
	{
		 briscaDelegate = delegate;
		 
		 String baseurlString = API_ENDPOINT + PATH_BRISCAS + PATH_RETURNSAMPLE;
		 client = new RestClient(baseurlString);
		 
		 try
		 {
		 	client.addParam(kIdGame, String.valueOf(idGame));
			client.addParam(kIdUser, String.valueOf(idUser));
			
			client.asyncExecute(RequestMethod.PUT, this);
		 }
		 catch (Exception e) 
		 {
			 Log.e("Error BriscaService", "Error al ejecutar returnSampleCard");
			 briscaDelegate.briscasFault(690, 
					 "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
		 }
	}
	
	/**
	 * Method used to stop some asynchronous request
	 */
	
	public void stopTask()
	{
		// Needed because client stays null until a request method has run.
		if(client != null)
			client.stopTask();
	}
	
	/**
	 * Parse a BriscaModel from a JSONObject
	 * 
	 * @param jsonResponse JSON object obtained through a REST service
	 * @return BriscaModel model object from the JSON data
	 */
	
	private BriscaModel parseJSONResponseSingle(JSONObject jsonResponse)
	{
		// Expects the inner "game" object, not the whole response body.
		return BriscaModel.createFromJSONObject(jsonResponse);
	}
	
	@Override
	public void RequestSucess(String result, RestClient client) 
	{
		try 
		{
			// Parses the body stored on the client passed in, not the result argument; that
			// parameter hides the field of the same name.
			JSONObject jsonResponse = new JSONObject(client.getResponse());
			
			// The "response" key is checked first, so a body holding both keys delivers only the
			// string. If neither key has a non-null value, no delegate method is called.
			if(!jsonResponse.isNull("response"))
			{
				briscaDelegate.briscasResult(jsonResponse.getString("response"));
			}
			else if(!jsonResponse.isNull("game"))
			{
				JSONObject jsonBrisca = jsonResponse.getJSONObject("game");
			
				BriscaModel brisca = parseJSONResponseSingle(jsonBrisca);
				if(client != null && client.getResponseCode() != 0 && client.getResponse() != null)
				{
					briscaDelegate.briscasResult(brisca);
				}
				else
				{
					briscaDelegate.briscasFault(691, 
							"Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
				}
			}
		} 
		catch (JSONException e) 
		{
			// Reached when the body, the "response" string or the "game" object cannot be parsed.
			// A fault of 692 needs a body and a nonzero code; anything else gets 691.
			Log.i("Info BriscaService", "PETA");
			if(client != null && client.getResponseCode() != 0 && client.getResponse() != null)
			{
				briscaDelegate.briscasFault(692, 
						"Error al parsear los datos. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
			}
			else
			{
				briscaDelegate.briscasFault(691, 
						"Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
			}
		}
	}

	@Override
	public void RequestFail(RestClient client) 
	{
		if(client != null && client.getResponseCode() != 0 && client.getResponse() != null && client.getResponse().length() >= 13)
		{
			// The body is at least 13 characters long (a shorter one gets 691). The first 10 and
			// last 3 characters are dropped, so a 20-character body yields characters 10 to 16.
			briscaDelegate.briscasFault(client.getResponseCode(), 
					client.getResponse().substring(10, client.getResponse().length() - 3));
		}
		else
		{
			briscaDelegate.briscasFault(691, 
					"Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
		}
	}
}
