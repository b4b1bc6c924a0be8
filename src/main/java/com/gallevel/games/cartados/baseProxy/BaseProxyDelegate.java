package com.gallevel.games.cartados.baseProxy;

/**
 * Interface to be notified about BaseProxy requests.
 */
public interface BaseProxyDelegate {

    /**
     * Notifies that the current BaseProxy's request has failed.
     * @param fault The error.
     * @param proxy The finished proxy.
     */
    public void requestFault(Error fault, BaseProxy proxy);

    /**
     * Notifies that the proxy request has successful finished.
     * @param resultObject The result object.
     * @param proxy The finished proxy.
     */
    public void requestFinished(Object resultObject, BaseProxy proxy);

}
