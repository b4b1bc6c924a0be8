/*
 * Receives the OK or Cancel choice together with the caller's result value.
 */
package com.gallevel.games.cartados.utils;

public interface AlertDialogSampleOKCancelDelegate {

    public void alertSampleOKCancelOK(int result);
    public void alertSampleOKCancelCancel(int result);

}
