package com.fenbetia.wps;

/** A location the server found. */
public final class WPSLocation extends InternalLocation {
    WPSLocation(double latitude, double longitude, int hpe) {
        super(latitude, longitude, hpe, true, Double.NaN, 0);
    }
}
