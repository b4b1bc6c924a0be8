/*
 * Receives the caller's result value when the AlertDialogInfoTute button is pressed.
 */
package com.gallevel.games.cartados.utils;

public interface AlertDialogInfoTuteDelegate 
{
	public void alertInfoTute(int result );
}
