package com.gallevel.games.cartados.baseProxy;

/**
 * This enum works as a mapper for the method type when calling a service
 */

public enum RequestMethod {
	/**
	 * BaseProxy uses GET unless getRequestMethod is overridden.
	 */
	GET,
	POST,
	PUT,
	DELETE
}
