package com.fenbetia.wps;

final class Location {
    /** Opaque flag; false. */
    static boolean skipFallback;
}
