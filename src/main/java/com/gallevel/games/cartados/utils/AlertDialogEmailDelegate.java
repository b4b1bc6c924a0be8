/*
 * Receives AlertDialogEmail's accepted text or cancel, plus the result code.
 */
package com.gallevel.games.cartados.utils;

public interface AlertDialogEmailDelegate {
    public void alertEmailOK(int result, String email);
    public void alertEmailCancel(int result);
}
