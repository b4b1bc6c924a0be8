package com.gallevel.games.cartados.services;

/**
 * This interface exists to forward the results to the classes who are using the service
 */

public interface EscobaDelegate 
{
	/**
	 * Receives the result object for a completed Escoba request.
	 */
	void escobasResult(Object result);
	/**
	 * Receives an error code and a user-facing message.
	 */
	void escobasFault(int responseCode, String message);
}
