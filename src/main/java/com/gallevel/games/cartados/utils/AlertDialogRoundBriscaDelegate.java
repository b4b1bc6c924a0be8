/*
 * Callbacks for the Brisca round dialog's two buttons, echoing the result code.
 */
package com.gallevel.games.cartados.utils;

public interface AlertDialogRoundBriscaDelegate {
	public void alertRoundBriscaOK(int result);
	public void alertRoundBriscaVolver(int result);
}
