/*
 * Single callback from AlertDialogInfoEscoba's accept button, with the result code.
 */
package com.gallevel.games.cartados.utils;

public interface AlertDialogInfoEscobaDelegate {
    public void alertInfoEscoba(int result);
}
