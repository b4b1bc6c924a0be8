package com.gallevel.games.cartados.services;

/**
 * This interface exists to forward the results to the classes who are using the service
 */

public interface ChatDelegate 
{
	/**
	 * Receives a "response" string, a ChatModel or a MessageModel.
	 */
	void chatsResult(Object result);
	/**
	 * Codes 690 to 692 are client-side; other codes come from the server.
	 */
	void chatsFault(int responseCode, String message);
}
