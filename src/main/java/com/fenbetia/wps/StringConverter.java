/*
 * Turns a string into a typed value for callers that read settings or fields as text.
 */
package com.fenbetia.wps;

interface StringConverter<T> {

    /**
     * Implementations may throw NumberFormatException on input they can't parse.
     */
    T convert(String value) throws NumberFormatException;
}
