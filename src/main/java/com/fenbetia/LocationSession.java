package com.fenbetia;

/** The location session a cell observation is made in: there is one. */
final class LocationSession {
    private static final LocationSession current = new LocationSession();

    static LocationSession current() {
        return current;
    }
}
