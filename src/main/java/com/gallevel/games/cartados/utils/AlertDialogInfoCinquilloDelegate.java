/*
 * Single callback from AlertDialogInfoCinquillo's accept button, with the result code.
 */
package com.gallevel.games.cartados.utils;

public interface AlertDialogInfoCinquilloDelegate {
    public void alertInfoCinquillo(int result);
}
