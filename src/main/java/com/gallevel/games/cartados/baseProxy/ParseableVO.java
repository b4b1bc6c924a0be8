package com.gallevel.games.cartados.baseProxy;

import java.util.ArrayList;

/**
 * Implementations need a public no-arg constructor, since BaseProxy creates them by reflection.
 */
public interface ParseableVO {

    /**
     * Setup a list of properties to be mapped from the JSON fields into the VO setters.
     * @return the list of mapped properties.
     */
    ArrayList<ParseableVOParam> parseStructure();
     
}
