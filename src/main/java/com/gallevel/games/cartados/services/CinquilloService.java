/*
 * Sends Cinquillo moves, playing a card or passing, to a REST server and hands the replies to a
 * CinquilloDelegate. Both request methods store the delegate, create a new RestClient for their
 * URL, add the game and user ids and run an asynchronous PUT with this object as the callback
 * receiver. The result comes back through RequestSucess or RequestFail, which deliver either a
 * plain string or a CinquilloModel parsed from the "game" key, or a fault code: 690, 691, 692 or
 * the server's status code.
 */
package com.gallevel.games.cartados.services;

import android.util.Log;

import com.gallevel.games.cartados.AppData;
import com.gallevel.games.cartados.baseProxy.RequestMethod;
import com.gallevel.games.cartados.baseProxy.RestClient;
import com.gallevel.games.cartados.baseProxy.RestClientDelegate;
import com.gallevel.games.cartados.models.CardModel;
import com.gallevel.games.cartados.models.CinquilloModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta clase se usa para realizar las peticiones REST al módulo del cinquillo.
 */

public class CinquilloService implements RestClientDelegate 
{
	/**
	 * Evaluated once at class load. No separator is inserted, so pass targets the host followed by
	 * cinquillos/pass.
	 */
	private final static String API_ENDPOINT = AppData.getInstance().getHost();
	private final static String PATH_CINQUILLO = "cinquillos/";
	private final static String PATH_PLAY = "playgame";
	private final static String PATH_PASS = "pass";
	
	private static final String kIdGame = "idGame";
	private static final String kIdUser = "idUser";
	private static final String kCard = "card";
	
	/**
	 * Shared by every request and overwritten by each call, so callbacks always reach the most
	 * recently supplied delegate.
	 */
	private RestClient client;
	private CinquilloDelegate cinquilloDelegate;

	/**
	 * Método usado para jugar una carta
	 * 
	 * @param idGame Identificador del juego
	 * @param idUser Identificador del usuario
	 * @param card Modelo de carta
	 */
	
	public void play(long idGame, long idUser, CardModel card, CinquilloDelegate delegate)
	{
		 // Assigned before anything can fail, because the catch blocks report through it.
		 cinquilloDelegate = delegate;
		 
		 String baseurlString = API_ENDPOINT + PATH_CINQUILLO +  PATH_PLAY;
		 client = new RestClient(baseurlString);
		 
		 // Holds the suit, number and value keys and is sent as text in the card parameter.
		 JSONObject jsonCard = new JSONObject();
		 
		 try
		 {
			jsonCard.put("suit", card.getSuit());
			jsonCard.put("number", card.getNumber());
			jsonCard.put("value", card.getValue());

		 }
		 catch (Exception e) 
		 {
			 // Reporting this fault does not return; the request below is still built and sent.
			 Log.e("Error CinquilloService", "Error al ejecutar play");
			 cinquilloDelegate.cinquillosFault(690, 
					 "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
		 }
		 
		 try
		 {
		 	client.addParam(kIdGame, String.valueOf(idGame));
			client.addParam(kIdUser, String.valueOf(idUser));
			client.addParam(kCard, jsonCard.toString());
			
			// Runs in the background; this method returns before any reply arrives.
			client.asyncExecute(RequestMethod.PUT, this);
		 }
		 catch (Exception e) 
		 {
			 Log.e("Error CinquilloService", "Error al ejecutar play");
			 cinquilloDelegate.cinquillosFault(690, 
					 "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
		 }
	}
	
	/**
	 * Método usado para pasar
	 */
	
	public void pass(long idGame, long idUser, CinquilloDelegate delegate)
	{
		 // Same as play but with no card parameter, sent to pass.
		 cinquilloDelegate = delegate;
		 
		 String baseurlString = API_ENDPOINT + PATH_CINQUILLO + PATH_PASS;
		 client = new RestClient(baseurlString);
		 
		 try
		 {
		 	client.addParam(kIdGame, String.valueOf(idGame));
			client.addParam(kIdUser, String.valueOf(idUser));
			
			client.asyncExecute(RequestMethod.PUT, this);
		 }
		 catch (Exception e) 
		 {
			 Log.e("Error CinquilloService", "Error al ejecutar pass");
			 cinquilloDelegate.cinquillosFault(690, 
					 "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
		 }
	}
	
	/**
	 * Método usado para parar la ejecución asíncrona de una tarea
	 */
	
	public void stopTask()
	{	
		// Does nothing before the first request, while client is still null.
		if(client != null)
			client.stopTask();
	}
	
	/**
	 * Parsea al modelo CinquilloModel desde un JsonObject
	 * 
	 * @param jsonResponse Objeto JSON obtenido de la petición REST
	 * @return Modelo CinquilloModel obtenido a partir del objeto JSON
	 */
	
	private CinquilloModel parseJSONResponseSingle(JSONObject jsonResponse)
	{
		// Takes the object found under the "game" key of the response.
		return CinquilloModel.createFromJSONObject(jsonResponse);
	}
	
	@Override
	public void RequestSucess(String result, RestClient client) 
	{
		try 
		{
			// Uses the body stored on the client argument, which hides the field of the same name.
			JSONObject jsonResponse = new JSONObject(client.getResponse());
			
			// A non-null "response" takes priority over "game". When both are null or absent, the
			// delegate receives no call at all.
			if(!jsonResponse.isNull("response"))
			{
				cinquilloDelegate.cinquillosResult(jsonResponse.getString("response"));
			}
			else if(!jsonResponse.isNull("game"))
			{
				JSONObject jsonCinquillo = jsonResponse.getJSONObject("game");
			
				CinquilloModel cinquillo = parseJSONResponseSingle(jsonCinquillo);
				if(client != null && client.getResponseCode() != 0 && client.getResponse() != null)
				{
					cinquilloDelegate.cinquillosResult(cinquillo);
				}
				else
				{
					cinquilloDelegate.cinquillosFault(691, 
							"Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
				}
			}
		} 
		catch (JSONException e) 
		{
			// Any JSONException from parsing the body or reading its keys ends here: 692 when a
			// body and a nonzero code exist, otherwise 691.
			Log.i("Info CinquilloService", "PETA");
			if(client != null && client.getResponseCode() != 0 && client.getResponse() != null)
			{
				cinquilloDelegate.cinquillosFault(692, 
						"Error al parsear los datos. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
			}
			else
			{
				cinquilloDelegate.cinquillosFault(691, 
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
			cinquilloDelegate.cinquillosFault(client.getResponseCode(), 
					client.getResponse().substring(10, client.getResponse().length() - 3));
		}
		else
		{
			cinquilloDelegate.cinquillosFault(691, 
					"Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
		}
	}
}
