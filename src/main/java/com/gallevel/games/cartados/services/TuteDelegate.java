package com.gallevel.games.cartados.services;

public interface  TuteDelegate {
    /**
     * Delegate method to tackle successful service results In the common case, this will be the
     * (deserialized) object sent in the response body.
     */
    void tutesResult(Object resultObject);
    /**
     * Takes a numeric code and a message instead of a result object.
     */
    void tutesFault  (int responseCode, String responseMessage);
}
