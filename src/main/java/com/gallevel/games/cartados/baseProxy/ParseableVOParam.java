/*
 * Describes how one JSON field maps onto a setter of a value object. VOProperty is the setter's
 * method name, which the reflection parser looks up. The constructor taking a class name fixes the
 * type to OTHER_VO and records the nested object's class; the other constructor leaves VOClass
 * null.
 */
package com.gallevel.games.cartados.baseProxy;

public class ParseableVOParam {

    ParseableVOParamType type = null;
    String VOProperty = null;
    String JSONField = null;
    String VOClass = null;

    public ParseableVOParam(ParseableVOParamType type, String VOProperty, String JSONField){
        this.type = type;
        this.VOProperty = VOProperty;
        this.JSONField = JSONField;
    }

    public ParseableVOParam(String VOClass, String VOProperty, String JSONField) {
        this.type = ParseableVOParamType.OTHER_VO;
        this.VOProperty = VOProperty;
        this.JSONField = JSONField;
        this.VOClass = VOClass;
    }

    public ParseableVOParamType getType() {
        return type;
    }

    public String getVOProperty() {
        return VOProperty;
    }

    public String getJSONField() {
        return JSONField;
    }

    public String getVOClass() {
        return VOClass;
    }
}
