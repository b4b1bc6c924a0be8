package com.gallevel.games.cartados.utils;

/**
 * Recoge las respuestas de AlertDialogRoundEscoba
 */

public interface AlertDialogRoundEscobaDelegate {

	/**
	 * Both methods receive the result value given to the show call unchanged.
	 */
	public void alertRoundEscobaOK(int result); 
	public void alertRoundEscobaVolver(int result);
}
