/*
 * Sends Tute game moves to the server over REST and turns the replies into callbacks on a
 * TuteDelegate. Each public request method stores the caller's delegate and a fresh RestClient in
 * instance fields, adds form parameters and starts an asynchronous PUT with this object as the
 * RestClient's delegate. RequestSucess or RequestFail then reports to whichever delegate was
 * stored last. Because those fields are shared, starting a new request replaces both the client
 * that stopTask would cancel and the delegate that receives the answer.
 */
package com.gallevel.games.cartados.services;

import android.util.Log;

import com.gallevel.games.cartados.AppData;
import com.gallevel.games.cartados.baseProxy.RequestMethod;
import com.gallevel.games.cartados.baseProxy.RestClient;
import com.gallevel.games.cartados.baseProxy.RestClientDelegate;
import com.gallevel.games.cartados.models.CardModel;
import com.gallevel.games.cartados.models.TuteModel;

import org.json.JSONException;
import org.json.JSONObject;

public class TuteService implements RestClientDelegate {

	/**
	 * Receiver of the current request's outcome; each request method overwrites it and both
	 * callbacks read it.
	 */
	private TuteDelegate tuteDelegate;
	
	/**
	 * Host base read once when the class is initialised; each request URL is this plus a path,
	 * e.g. host + "tutes/" + "playgame".
	 */
	private static final String API_ENDPOINT =  AppData.getInstance().getHost();
	private RestClient client;
	
	private static final String PATH_TUTES = "tutes/";
	private static final String PATH_PLAY = "playgame";
	private static final String PATH_CHANGESAMPLE = "putsamplecard";
	private static final String PATH_RETURNSAMPLE = "returnsamplecard";
	
	private static final String kIdUser = "idUser";
	private static final String kIdGame = "idGame";
	private static final String kCard = "card";
	private static final String kSuitCante = "suitCante";

	
	
	/**
	 * The card goes out as a JSON string of suit, number and value, next to the game and user ids
	 * and the negated cante suit, so suitCante 2 is sent as "-2". Exceptions while building or
	 * sending are reported as code 690.
	 */
	public void play(long idGame, long idUser, CardModel card, int suitCante, TuteDelegate delegate){
		tuteDelegate = delegate;
		String baseurlString = API_ENDPOINT + PATH_TUTES + PATH_PLAY;
		client = new RestClient( baseurlString ); 	
		
		JSONObject jsonCard = new JSONObject();
		
		try {
			jsonCard.put("suit", card.getSuit());
			jsonCard.put("number", card.getNumber());
			jsonCard.put("value", card.getValue());
		} catch (Exception e) {
			Log.e("Error TuteService", "Error al ejecutar play");
			tuteDelegate.tutesFault(690, "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");	
		}
		
		try {
			client.addParam(kIdGame, String.valueOf(idGame));
			client.addParam(kIdUser, String.valueOf(idUser));
			client.addParam(kCard, jsonCard.toString());
			client.addParam(kSuitCante, String.valueOf(suitCante * -1));
			client.asyncExecute( RequestMethod.PUT , this );			
		} catch (Exception e) {
			Log.e("Error TuteService", "Error al ejecutar play");
			tuteDelegate.tutesFault(690, "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
		}
	}
	
	public void changeSampleCard(long idGame, long idUser, TuteDelegate delegate){
		tuteDelegate = delegate;
		String baseurlString = API_ENDPOINT + PATH_TUTES + PATH_CHANGESAMPLE;
		client = new RestClient( baseurlString ); 	
				
		try {
			client.addParam(kIdGame, String.valueOf(idGame));
			client.addParam(kIdUser, String.valueOf(idUser));
			client.asyncExecute( RequestMethod.PUT , this );			
		} catch (Exception e) {
			Log.e("Error TuteService", "Error al ejecutar changeSampleCard");
			tuteDelegate.tutesFault(690, "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
		}
	}
	
	public void returnSampleCardWithIdGame(long idGame, long idUser, TuteDelegate delegate){
		tuteDelegate = delegate;
		String baseurlString = API_ENDPOINT + PATH_TUTES + PATH_RETURNSAMPLE;
		client = new RestClient( baseurlString ); 	
				
		try {
			client.addParam(kIdGame, String.valueOf(idGame));
			client.addParam(kIdUser, String.valueOf(idUser));
			client.asyncExecute( RequestMethod.PUT , this );			
		} catch (Exception e) {
			Log.e("Error TuteService", "Error al ejecutar returnSampleCard");
			tuteDelegate.tutesFault(690, "Error al ejecutar la petici\u00f3n. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
		}
	}
	
	/**
	 * Cancels only the most recent request, since client holds the last RestClient created; does
	 * nothing before the first request.
	 */
	public void stopTask(){
		if(client != null){
			client.stopTask();
		}
	}
	
	private TuteModel parseJSONResponseSingle (JSONObject jsonResponse){
		return TuteModel.createFromJSONObject(jsonResponse);
	}
	
	/**
	 * A body with a non-null "response" is passed on as a String and one with "game" as a
	 * TuteModel; a body with neither key triggers no callback at all. JSON errors become 692 when
	 * a status code and body exist, otherwise 691.
	 */
	@Override
	public void RequestSucess(String result, RestClient client) {
		try {				
				JSONObject jsonResponse = new JSONObject(client.getResponse());
				
				if (!jsonResponse.isNull("response")) { //Cuando nos devuelte solo una respuesta con variable response
					tuteDelegate.tutesResult(jsonResponse.getString("response"));
				}
				else if (!jsonResponse.isNull("game")){
				
					TuteModel game = parseJSONResponseSingle(jsonResponse.getJSONObject("game"));
					if (client != null && client.getResponseCode() != 0 && client.getResponse() != null){
						tuteDelegate.tutesResult(game);
					}
					else{
						tuteDelegate.tutesFault(691, "Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
					}
				}					
				
			} catch (JSONException e) {
				Log.i("Info TuteService", "PETA");
				if (client != null && client.getResponseCode() != 0 && client.getResponse() != null){
					tuteDelegate.tutesFault(692, "Error al parsear los datos. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
				}
				else{
					tuteDelegate.tutesFault(691, "Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
				}
			} 
		
	}

	/**
	 * Forwards the server's status code with the body minus its first 10 and last 3 characters.
	 * The length >= 13 check keeps substring(10, length - 3) valid, e.g. a 20-character body
	 * yields characters 10 to 16. Anything else becomes 691.
	 */
	@Override
	public void RequestFail(RestClient client) {
		
		if (client != null && client.getResponseCode() != 0 && client.getResponse() != null && client.getResponse().length() >= 13){
			tuteDelegate.tutesFault(client.getResponseCode(),client.getResponse().substring(10,client.getResponse().length()-3));
			
		}
		else{
			tuteDelegate.tutesFault(691, "Error desconocido. Por favor, int\u00e9ntalo de nuevo m\u00e1s tarde");
		}
		
	}

}
