/*
 * Parses text into a Double and lets NumberFormatException propagate on malformed input.
 */
package com.fenbetia.wps;

final class DoubleConverter implements StringConverter<Double> {
    @Override
    public Double convert(String s) throws NumberFormatException {
        return Double.valueOf(s);
    }
}
