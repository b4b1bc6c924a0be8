package com.gallevel.games.cartados.services;

public interface  GameDelegate {
    /**
     * Delegate method to tackle successful service results In the common case, this will be the
     * (deserialized) object sent in the response body.
     */
    void gamesResult(Object resultObject);
    /**
     * Gets 690, 691 or 692 from the service, or the HTTP status code.
     */
    void gamesFault  (int responseCode, String responseMessage);
}
