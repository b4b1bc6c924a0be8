/*
 * Wraps the server's games routes, which list, fetch, create, confirm, decline, leave and delete
 * games; each request is sent asynchronously through a new RestClient with the service itself as
 * RestClientDelegate. Every request method first stores the caller's GameDelegate and the client
 * in fields shared by all methods, so only the latest request can be stopped and every reply goes
 * to the latest delegate. RequestSucess picks the result's shape from the reply's keys: a raw
 * "response" value, a single game turned into the model for its type, or a list read from "games".
 * Faults use 690 for a request that could not be sent, 691 for an unusable reply, 692 for a body
 * that fails to parse, or the server's code on a failed request.
 */
package com.gallevel.games.cartados.services;

import android.util.Log;

import com.gallevel.games.cartados.AppData;
import com.gallevel.games.cartados.baseProxy.RequestMethod;
import com.gallevel.games.cartados.baseProxy.RestClient;
import com.gallevel.games.cartados.baseProxy.RestClientDelegate;
import com.gallevel.games.cartados.models.BriscaModel;
import com.gallevel.games.cartados.models.CinquilloModel;
import com.gallevel.games.cartados.models.EscobaModel;
import com.gallevel.games.cartados.models.GameModel;
import com.gallevel.games.cartados.models.TuteModel;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameService implements RestClientDelegate{
	/**
	 * Replaced by each request method; the parse helpers read this field, while the two callbacks
	 * check their own parameter of the same name.
	 */
	private RestClient client;
	private GameDelegate gameDelegate;
	
	/**
	 * Routes for game actions
	 */
	private static final String PATH_GETALL="getall";
	private static final String PATH_GETONE="getone";
	private static final String PATH_CREATE="create";
	private static final String PATH_RANDOM="createrandom";
	private static final String PATH_CONFIRM="confirm";
	private static final String PATH_DECLINE="decline";
	private static final String PATH_LEAVE="leave";
	private static final String PATH_GAMES="games/";
	private static final String PATH_DELETE="deletegames";
	private static final String PATH_CONFIRMATION="confirmation";
	
	/**
	 * Evaluated once at class initialisation from the AppData singleton; PATH_GAMES and a route
	 * are appended directly to it.
	 */
	private static final String API_ENDPOINT= AppData.getInstance().getHost();
	/**
	 * Parameters
	 */
	private static final String kIdGame="idGame";
	private static final String kIdUser="idUser";
	private static final String kIdUser1="idUser1";
	private static final String kIdUser2="idUser2";
	private static final String kType="type";
	private static final String kPoints="pointsForGame";
	private static final String kExpress="express";

	
	/**
	 * GET with only the user id; a reply carrying a "games" array reaches the delegate as a
	 * LinkedList of GameModel.
	 */
	public void getGames(long idUser, GameDelegate delegate){
		gameDelegate=delegate;
		String baseurlString=API_ENDPOINT+PATH_GAMES+PATH_GETALL;
		client = new RestClient(baseurlString);
		try {
			client.addParam(kIdUser, String.valueOf(idUser));
			client.asyncExecute(RequestMethod.GET, this);
		}catch (Exception e) {
			Log.e("Error GameService", "Error al ejecutar getGames");
			gameDelegate.gamesFault(690, "Error al ejecutar la petición. Por favor, inténtalo de nuevo más tarde");
		}
	}
	
	/**
	 * GET; a reply holding a "game" object reaches the delegate as the model for that game's type,
	 * not as a plain GameModel.
	 */
	public void getOne(long idGame, long idUser, GameDelegate delegate){
		gameDelegate=delegate;
		String baseurlString=API_ENDPOINT+PATH_GAMES+PATH_GETONE;
		client = new RestClient(baseurlString);
		try {
			client.addParam(kIdGame, String.valueOf(idGame));
			client.addParam(kIdUser, String.valueOf(idUser));
			client.asyncExecute(RequestMethod.GET, this);
		}catch (Exception e) {
			Log.e("Error GameService", "Error al ejecutar getOne");
			gameDelegate.gamesFault(690, "Error al ejecutar la petición. Por favor, inténtalo de nuevo más tarde");
		}
	}
	
	/**
	 * POSTs to the createrandom route with one user; unlike the overload below, no second user is
	 * sent.
	 */
	public void createGame(long idUser, int type, int points, GameDelegate delegate){
		gameDelegate=delegate;
		String baseurlString=API_ENDPOINT+PATH_GAMES+PATH_RANDOM;		
		client = new RestClient(baseurlString);
		try {
			client.addParam(kIdUser, String.valueOf(idUser));
			client.addParam(kType,String.valueOf(type));
			client.addParam(kPoints, String.valueOf(points));
			client.asyncExecute(RequestMethod.POST, this);
		}catch (Exception e) {
			Log.e("Error GameService", "Error al ejecutar createGame -> RANDOM");
			gameDelegate.gamesFault(690, "Error al ejecutar la petición. Por favor, inténtalo de nuevo más tarde");
		}
	}

	/**
	 * POSTs to the create route with both user ids, and express is sent as the text "true" or
	 * "false".
	 */
	public void createGame(long idUser1, long idUser2, int type, int points, boolean express, GameDelegate delegate){
		gameDelegate=delegate;
		String baseurlString=API_ENDPOINT+PATH_GAMES+PATH_CREATE;		
		client = new RestClient(baseurlString);
		try {
			client.addParam(kIdUser1, String.valueOf(idUser1));
			client.addParam(kIdUser2, String.valueOf(idUser2));
			client.addParam(kType,String.valueOf(type));
			client.addParam(kPoints, String.valueOf(points));
			client.addParam(kExpress, String.valueOf(express));
			client.asyncExecute(RequestMethod.POST, this);
		}catch (Exception e) {
			Log.e("Error GameService", "Error al ejecutar createGame");
			gameDelegate.gamesFault(690, "Error al ejecutar la petición. Por favor, inténtalo de nuevo más tarde");
		}
	}

	/**
	 * This and the following state-changing calls go out as PUT; their replies are handled by
	 * RequestSucess according to whichever keys they contain.
	 */
	public void confirmGame(long idUser, long idGame, GameDelegate delegate){
		gameDelegate=delegate;
		String baseurlString=API_ENDPOINT+PATH_GAMES+PATH_CONFIRM;		
		client = new RestClient(baseurlString);
		try {
			client.addParam(kIdUser, String.valueOf(idUser));
			client.addParam(kIdGame,String.valueOf(idGame));
			client.asyncExecute(RequestMethod.PUT, this);
		}catch (Exception e) {
			Log.e("Error GameService", "Error al ejecutar confirmGame");
			gameDelegate.gamesFault(690, "Error al ejecutar la petición. Por favor, inténtalo de nuevo más tarde");
		}
	}

	public void declineGame(long idUser, long idGame, GameDelegate delegate){
		gameDelegate=delegate;
		String baseurlString=API_ENDPOINT+PATH_GAMES+PATH_DECLINE;
		client = new RestClient(baseurlString);
		try {
			client.addParam(kIdUser, String.valueOf(idUser));
			client.addParam(kIdGame, String.valueOf(idGame));			
			client.asyncExecute(RequestMethod.PUT, this);
		}catch (Exception e) {
			Log.e("Error GameService", "Error al ejecutar declineGame");
			gameDelegate.gamesFault(690, "Error al ejecutar la petición. Por favor, inténtalo de nuevo más tarde");
		}
	}

	
	public void leaveGame(long idUser, long idGame, GameDelegate delegate){
		gameDelegate=delegate;
		String baseurlString=API_ENDPOINT+PATH_GAMES+PATH_LEAVE;
		client = new RestClient(baseurlString);
		try {
			client.addParam(kIdUser, String.valueOf(idUser));
			client.addParam(kIdGame, String.valueOf(idGame));			
			client.asyncExecute(RequestMethod.PUT, this);
		}catch (Exception e) {
			Log.e("Error GameService", "Error al ejecutar leaveGame");
			gameDelegate.gamesFault(690, "Error al ejecutar la petición. Por favor, inténtalo de nuevo más tarde");
		}
	}
	
	/**
	 * Sends only the user id, with no game id, to the deletegames route.
	 */
	public void deleteGames(long idUser, GameDelegate delegate){
		gameDelegate=delegate;
		String baseurlString=API_ENDPOINT+PATH_GAMES+PATH_DELETE;	
		client = new RestClient(baseurlString);
		try {
			client.addParam(kIdUser, String.valueOf(idUser));		
			client.asyncExecute(RequestMethod.PUT, this);
		}catch (Exception e) {
			Log.e("Error GameService", "Error al ejecutar deleteGames");
			gameDelegate.gamesFault(690, "Error al ejecutar la petición. Por favor, inténtalo de nuevo más tarde");
		}
	}

	public void confirmationGame(long idUser, long idGame, GameDelegate delegate){
		gameDelegate=delegate;
		String baseurlString=API_ENDPOINT+PATH_GAMES+PATH_CONFIRMATION;
		client = new RestClient(baseurlString);
		try {
			client.addParam(kIdUser, String.valueOf(idUser));
			client.addParam(kIdGame, String.valueOf(idGame));			
			client.asyncExecute(RequestMethod.PUT, this);
		}catch (Exception e) {
			Log.e("Error GameService", "Error al ejecutar confirmationGame");
			gameDelegate.gamesFault(690, "Error al ejecutar la petición. Por favor, inténtalo de nuevo más tarde");
		}
	}

	
	/**
	 * Method to stop the running async request
	 */
	public void stopTask(){
		// The null check covers a call made before any request method has created a client.
		if (client!=null)
			client.stopTask();
	}
	
	/**
	 * A missing "games" key or a bad game gives the delegate 692 or 691, and null is returned.
	 */
	private LinkedList<GameModel> parseJSONResponseList (JSONObject jsonResponse){
		// An empty "games" array yields an empty list, which is still delivered as a normal
		// result.
		LinkedList<GameModel> games= new LinkedList< GameModel>();
		try {
			JSONArray jsonArray = jsonResponse.getJSONArray("games");
			for (int i=0; i< jsonArray.length(); i++){
				JSONObject jsonObject =  jsonArray.getJSONObject(i);
				// If a later element fails, the games already added are dropped along with the
				// list, since null is returned.
				GameModel game = GameModel.createFromJSONObject(jsonObject);
				games.add(game);
			}
			
		}catch (JSONException e) {
			Log.e("Error GameService", "Error al parsear una Lista de Juegos");
			// Here client is the field, that is, the client of the most recent request.
			if (client != null && client.getResponseCode()!=0 && client.getResponse()!=null)
				gameDelegate.gamesFault(692, "Error al parsear los datos. Por favor, inténtalo de nuevo más tarde");
			else
				gameDelegate.gamesFault(691, "Error desconocido. Por favor, inténtalo de nuevo más tarde");
			return null;
		}
		return games;
		
	}
	
	private GameModel parseJSONResponseSingle (JSONObject jsonResponse){
		// Pre-filled so that a parse failure still returns a non-null model after the fault is
		// reported, letting the caller's switch on its type run.
		GameModel game= new GameModel();
		try {
			// Takes the whole reply and reads "game" itself, while the type-specific helpers below
			// receive the inner object.
			JSONObject jsonGame = jsonResponse.getJSONObject("game");
			game = GameModel.createFromJSONObject(jsonGame);
			
			
		}catch (JSONException e) {
			Log.e("Error GameService", "Error al parsear un Juego");
			if (client != null && client.getResponseCode()!=0 && client.getResponse()!=null)
				gameDelegate.gamesFault(692, "Error al parsear los datos. Por favor, inténtalo de nuevo más tarde");
			else
				gameDelegate.gamesFault(691, "Error desconocido. Por favor, inténtalo de nuevo más tarde");
		}
		return game;
		
	}
	
	private EscobaModel parseEscobaJSONResponseSingle (JSONObject jsonResponse){
		return EscobaModel.createFromJSONObject(jsonResponse);
	}

	private TuteModel parseTuteJSONResponseSingle (JSONObject jsonResponse){
		return TuteModel.createFromJSONObject(jsonResponse);
	}
	
	private CinquilloModel parseCinquilloJSONResponseSingle (JSONObject jsonResponse){
		return CinquilloModel.createFromJSONObject(jsonResponse);
	}
	
	private BriscaModel parseBriscaJSONResponseSingle (JSONObject jsonResponse){
		return BriscaModel.createFromJSONObject(jsonResponse);
	}
	@Override
	public void RequestSucess(String result, RestClient client) {
		try {
			// Parses client.getResponse(); the result argument is not read.
			JSONObject jsonResponse = new JSONObject(client.getResponse());
			if (!jsonResponse.isNull("response")){
				// Uses get rather than getString, so the delegate may receive a string, number,
				// boolean, JSONObject or JSONArray, depending on the reply.
				gameDelegate.gamesResult(jsonResponse.get("response"));
			}
			else {
				if (!jsonResponse.isNull("game")){
					// The game is parsed twice: once as a GameModel only to read its type, then
					// again from the same "game" object into the model for that type.
					GameModel gameSingle = parseJSONResponseSingle (jsonResponse);
					switch (gameSingle.type)
					{
					case GameModel.TYPE_ESCOBA:
						EscobaModel escobaSingle = parseEscobaJSONResponseSingle(jsonResponse.getJSONObject("game"));
						// client is the callback parameter here; a zero response code or a null
						// body turns a parsed model into fault 691.
						if (client != null && client.getResponseCode()!=0 && client.getResponse()!=null)
							gameDelegate.gamesResult(escobaSingle);
						else
							gameDelegate.gamesFault(691, "Error desconocido. Por favor, inténtalo de nuevo más tarde");
						break;

					case GameModel.TYPE_TUTE:
						TuteModel tuteSingle = parseTuteJSONResponseSingle(jsonResponse.getJSONObject("game"));
						if (client != null && client.getResponseCode()!=0 && client.getResponse()!=null)
							gameDelegate.gamesResult(tuteSingle);
						else
							gameDelegate.gamesFault(691, "Error desconocido. Por favor, inténtalo de nuevo más tarde");
						break;

					case GameModel.TYPE_CINQUILLO:
						CinquilloModel cinquilloModel = parseCinquilloJSONResponseSingle(jsonResponse.getJSONObject("game"));
						if (client != null && client.getResponseCode()!=0 && client.getResponse()!=null)
							gameDelegate.gamesResult(cinquilloModel);
						else
							gameDelegate.gamesFault(691, "Error desconocido. Por favor, inténtalo de nuevo más tarde");
						break;
						
					case GameModel.TYPE_BRISCA:
						BriscaModel briscaModel = parseBriscaJSONResponseSingle(jsonResponse.getJSONObject("game"));
						if (client != null && client.getResponseCode()!=0 && client.getResponse()!=null)
							gameDelegate.gamesResult(briscaModel);
						else
							gameDelegate.gamesFault(691, "Error desconocido. Por favor, inténtalo de nuevo más tarde");
						break;

					default:
						// A type with no matching case ends here without a callback to the
						// delegate.
						break;
					}


				}
				else {
					// Reached when the reply has neither "response" nor "game", so it is read as a
					// list under "games".
					LinkedList< GameModel> games = parseJSONResponseList(jsonResponse);
					if (games == null) return; // its fault is reported
					if (client != null && client.getResponseCode()!=0 && client.getResponse()!=null)
						gameDelegate.gamesResult(games);
					else
						gameDelegate.gamesFault(691, "Error desconocido. Por favor, inténtalo de nuevo más tarde");
				}
			}


		}
		catch(JSONException e)
		{
			Log.i("Info GameService", "PETA");
			if (client != null && client.getResponseCode()!=0 && client.getResponse()!=null)
				gameDelegate.gamesFault(692, "Error al parsear los datos. Por favor, inténtalo de nuevo más tarde");
			else
				gameDelegate.gamesFault(691, "Error desconocido. Por favor, inténtalo de nuevo más tarde");
		}
	}

	@Override
	public void RequestFail(RestClient client) {
		// The floor of 13 keeps substring(10, length-3) valid: a 15-character body yields
		// characters 10 and 11 as the message, and a 13-character body yields an empty one.
		if (client != null && client.getResponseCode()!=0 && client.getResponse()!=null && client.getResponse().length()>=13)
			gameDelegate.gamesFault(client.getResponseCode(), client.getResponse().substring(10, client.getResponse().length()-3));
		else
			gameDelegate.gamesFault(691, "Error desconocido. Por favor, inténtalo de nuevo más tarde");
	}
	
	
}
