/*
 * Holds two values in final fields, built only through of, e.g. listener and flags.
 */
package com.fenbetia;

/** Two values. */
public final class Pair<A, B> {
    public final A first;
    public final B second;

    private Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<A, B>(first, second);
    }
}
