/*
 * Callbacks for AlertDialogOKCancelWithEditText, each receiving the field's text at click time.
 */
package com.gallevel.games.cartados.utils;

public interface AlertDialogOKCancelWithEditTextDelegate 
{
	public void AlertDialogOKCancelWithEditTextOK(String texto);
	public void AlertDialogOKCancelWithEditTextCancel(String texto);
}
