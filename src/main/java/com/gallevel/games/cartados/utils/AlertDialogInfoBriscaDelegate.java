/*
 * Single callback from AlertDialogInfoBrisca's accept button, with the result code.
 */
package com.gallevel.games.cartados.utils;

public interface AlertDialogInfoBriscaDelegate {
    public void alertInfoBrisca(int result);
}
