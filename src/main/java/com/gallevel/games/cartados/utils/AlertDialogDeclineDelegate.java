/*
 * Callbacks for AlertDialogDecline's three buttons, each with the caller's result code.
 */
package com.gallevel.games.cartados.utils;

public interface AlertDialogDeclineDelegate {
    public void alertDeclineOK(int result);
    public void alertDeclineCancel(int result);
    public void alertDeclineDecline(int result);
}
