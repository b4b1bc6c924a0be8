package com.gallevel.games.cartados.baseProxy;

/**
 * Receives the outcome of a RestClient request.
 */


public interface RestClientDelegate {

    /**
     * Notifies a proxy delegate about a succesful Network`s request.
     * @param result The response content in a String.
     * @param c The current request.
     */
	public void RequestSucess(String result, RestClient c);

    /**
     * Notifies a proxy delegate about a failed Network`s request.
     * @param c The current request.
     */
	public void RequestFail(RestClient c);
}
