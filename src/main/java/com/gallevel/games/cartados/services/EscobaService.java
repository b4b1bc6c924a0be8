/*
 * Sends two kinds of escoba move to the game server as asynchronous PUT requests and turns each
 * reply into a callback on an EscobaDelegate. Each request method stores the caller's delegate and
 * a new RestClient in fields, then passes itself as the RestClientDelegate, so the reply is
 * handled in RequestSucess or RequestFail. Those callbacks report to whichever delegate was stored
 * last. Faults use 690 when a request cannot be built or sent, 691 when the reply is unusable, 692
 * when the body fails to parse, or the server's own code on a failed request.
 */
package com.gallevel.games.cartados.services;

import android.util.Log;

import com.gallevel.games.cartados.AppData;
import com.gallevel.games.cartados.baseProxy.RequestMethod;
import com.gallevel.games.cartados.baseProxy.RestClient;
import com.gallevel.games.cartados.baseProxy.RestClientDelegate;
import com.gallevel.games.cartados.models.CardModel;
import com.gallevel.games.cartados.models.EscobaModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EscobaService implements RestClientDelegate{
	private RestClient client;
	private EscobaDelegate escobaDelegate;
	
	/**
	 * Routes for escoba actions
	 */
	private static final String PATH_PLAY="playgame";
	private static final String PATH_DIRECT_ESCOBA="playdirectescoba";
	/**
	 * Base path for escoba requests
	 */
	private static final String PATH_ESCOBAS="escobas/";
	
	/**
	 * Evaluated once, when the class is initialised, so a host changed later is not picked up;
	 * route strings are appended with no separator added.
	 */
	private static final String API_ENDPOINT= AppData.getInstance().getHost();
	/**
	 * Parameters
	 */
	private static final String kIdGame="idGame";
	private static final String kIdUser="idUser";
	private static final String kCards="cards";
	private static final String kDoubleEscoba="doubleEscoba";

	
	
	/**
	 * Each card becomes a JSON object with suit, number and value, and the array is sent as text
	 * in the cards parameter; an empty list sends "[]".
	 */
	public void play(long idGame, long idUser, List< CardModel > array, EscobaDelegate delegate){
		escobaDelegate=delegate;
		String baseurlString=API_ENDPOINT+PATH_ESCOBAS+PATH_PLAY;
		client = new RestClient(baseurlString);
		JSONArray jsonArrayCards = new JSONArray();
		for (int i=0; i<array.size(); i++){
			CardModel card = array.get(i);
			JSONObject jsonCard = new JSONObject();
			try {
				jsonCard.put("suit", card.getSuit());
				jsonCard.put("number",card.getNumber());
				jsonCard.put("value",card.getValue());
			}catch (Exception e) {
				Log.e("Error EscobaService", "Error al ejecutar play");
				escobaDelegate.escobasFault(690, "Error al ejecutar la petición. Por favor, inténtalo de nuevo más tarde");
			}
			jsonArrayCards.put(jsonCard);
		}
		try {
			client.addParam(kIdGame, String.valueOf(idGame));
			client.addParam(kIdUser, String.valueOf(idUser));
			client.addParam(kCards, jsonArrayCards.toString());
			client.asyncExecute(RequestMethod.PUT, this);
		}catch (Exception e) {
			Log.e("Error EscobaService", "Error al ejecutar play");
			escobaDelegate.escobasFault(690, "Error al ejecutar la petición. Por favor, inténtalo de nuevo más tarde");
		}
	}
	
	/**
	 * The flag goes out as the text "true" or "false" via String.valueOf.
	 */
	public void playDirectEscoba(long idGame, long idUser, boolean doubleEscoba, EscobaDelegate delegate){
		escobaDelegate=delegate;
		String baseurlString=API_ENDPOINT+PATH_ESCOBAS+PATH_DIRECT_ESCOBA;
		client = new RestClient(baseurlString);
		try {
			client.addParam(kIdGame, String.valueOf(idGame));
			client.addParam(kIdUser, String.valueOf(idUser));
			client.addParam(kDoubleEscoba, String.valueOf(doubleEscoba));
			client.asyncExecute(RequestMethod.PUT, this);
		}catch (Exception e) {
			Log.e("Error EscobaService", "Error al ejecutar playDirectEscoba");
			escobaDelegate.escobasFault(690, "Error al ejecutar la petición. Por favor, inténtalo de nuevo más tarde");
		}
	}
	
	/**
	 * Method to stop the running async request
	 */
	public void stopTask(){
		if (client!=null)
			client.stopTask();
	}

	
	private EscobaModel parseJSONResponseSingle(JSONObject jsonResponse){
		return EscobaModel.createFromJSONObject(jsonResponse);
	}
	
	@Override
	public void RequestSucess(String result, RestClient client) {
		try {
			// The body comes from client.getResponse(); the result argument is not read.
			JSONObject jsonResponse = new JSONObject(client.getResponse());
			// A non-null "response" key takes priority over "game" and is handed on as a string
			// via getString.
			if (!jsonResponse.isNull("response")){
				escobaDelegate.escobasResult(jsonResponse.getString("response"));
			}
			else
				if (!jsonResponse.isNull("game")){
					// The model is built from the inner "game" object, not from the whole reply.
					EscobaModel escobaSingle = parseJSONResponseSingle (jsonResponse.getJSONObject("game"));
					// This client is the callback parameter, which shadows the field; a zero
					// response code or a null body turns a parsed game into fault 691.
					if (client != null && client.getResponseCode()!=0 && client.getResponse()!=null)
						escobaDelegate.escobasResult(escobaSingle);
					else
						escobaDelegate.escobasFault(691, "Error desconocido. Por favor, inténtalo de nuevo más tarde");
				}
		}
		catch(JSONException e)
        {
			Log.i("Info EscobaService", "PETA");
			if (client != null && client.getResponseCode()!=0 && client.getResponse()!=null)
				escobaDelegate.escobasFault(692, "Error al parsear los datos. Por favor, inténtalo de nuevo más tarde");
			else
				escobaDelegate.escobasFault(691, "Error desconocido. Por favor, inténtalo de nuevo más tarde");
        }
	}

	@Override
	public void RequestFail(RestClient client) {
		// The floor of 13 keeps substring(10, length-3) valid: a 13-character body yields an empty
		// message, and a 20-character body yields characters 10 to 16.
		if (client != null && client.getResponseCode()!=0 && client.getResponse()!=null && client.getResponse().length()>=13)
			escobaDelegate.escobasFault(client.getResponseCode(), client.getResponse().substring(10, client.getResponse().length()-3));
		else
			escobaDelegate.escobasFault(691, "Error desconocido. Por favor, inténtalo de nuevo más tarde");
	
	}
	

}
