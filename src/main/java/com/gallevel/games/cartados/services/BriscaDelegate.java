package com.gallevel.games.cartados.services;

/**
 * This interface exists to forward the results to the classes who are using the service
 */

public interface BriscaDelegate
{
	/**
	 * Receives either the "response" string or a parsed BriscaModel.
	 */
	void briscasResult(Object result);
	/**
	 * Codes 690 to 692 are client-side; other codes come from the server.
	 */
	void briscasFault(int responseCode, String message);
}
