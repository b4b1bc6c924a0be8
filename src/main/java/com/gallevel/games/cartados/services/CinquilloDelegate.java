package com.gallevel.games.cartados.services;

/**
 * Esta clase se usa para redireccionar los resultados de las operaciones obtenidas
 * por los servicios a las clases que están utilizando los mismos.
 */

public interface CinquilloDelegate 
{
	/**
	 * Receives either the "response" string or a parsed CinquilloModel.
	 */
	void cinquillosResult(Object result);
	/**
	 * Codes 690 to 692 are client-side; other codes come from the server.
	 */
	void cinquillosFault(int responseCode, String message);
}
