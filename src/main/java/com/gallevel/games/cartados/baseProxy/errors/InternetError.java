/*
 * Error whose message says there is no internet connection.
 */
package com.gallevel.games.cartados.baseProxy.errors;

public class InternetError extends Error {

	private static final long serialVersionUID = 1L;

	public InternetError() {
		super("No hay conexi\u00f3n a internet");
	}
}
