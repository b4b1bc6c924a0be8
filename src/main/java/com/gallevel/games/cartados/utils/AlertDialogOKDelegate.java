/*
 * Callback for AlertDialogOK, receiving the caller's result value when its button is pressed.
 */
package com.gallevel.games.cartados.utils;

public interface AlertDialogOKDelegate {

	public void alertOK(int result);
	
}
