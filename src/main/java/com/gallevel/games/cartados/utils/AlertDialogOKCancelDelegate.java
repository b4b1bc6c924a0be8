/*
 * Callbacks for AlertDialogOKCancel, one for accept and one for cancel, each receiving the
 * caller's result.
 */
package com.gallevel.games.cartados.utils;

public interface AlertDialogOKCancelDelegate 
{
	public void alertOKCancelOK(int result );
	public void alertOKCancelCancel(int result );
}
