/*
 * Converts a string to a Boolean, used wherever a StringConverter<Boolean> is needed.
 */
package com.fenbetia.wps;

final class BooleanConverter implements StringConverter<Boolean> {

    BooleanConverter() {
        super();
    }

    @Override
    public Boolean convert(String value) {
        // Boolean.valueOf gives true only for "true" in any letter case; null, "yes", "1" and
        // anything else give false.
        return Boolean.valueOf(value);
    }
}
