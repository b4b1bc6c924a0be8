/*
 * Kinds of value a mapped field holds; OTHER_VO marks a nested object.
 */
package com.gallevel.games.cartados.baseProxy;

public enum ParseableVOParamType {
    STRING,
    BOOL,
    INT,
    LONG,
    DOUBLE,
    OTHER_VO;
}
