/*
 * Callbacks for the Cinquillo round dialog's buttons, each receiving the result code.
 */
package com.gallevel.games.cartados.utils;

public interface AlertDialogRoundCinquilloDelegate {
	public void alertRoundCinquilloOK(int result);
	public void alertRoundCinquilloVolver(int result);
}
