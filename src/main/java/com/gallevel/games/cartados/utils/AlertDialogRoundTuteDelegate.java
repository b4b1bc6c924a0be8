/*
 * Callbacks for the round dialog's two buttons, each receiving the caller's result code.
 */
package com.gallevel.games.cartados.utils;

public interface AlertDialogRoundTuteDelegate {
	public void alertRoundTuteOK(int result);
	public void alertRoundTuteVolver(int result);
}
