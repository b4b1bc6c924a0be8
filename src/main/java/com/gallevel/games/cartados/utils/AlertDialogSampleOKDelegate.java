/*
 * Callback for a single-button dialog that hands back the caller's result value.
 */
package com.gallevel.games.cartados.utils;

public interface AlertDialogSampleOKDelegate {

    public void alertSampleOK(int result);

}
