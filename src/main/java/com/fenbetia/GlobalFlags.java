package com.fenbetia;

final class GlobalFlags {
    /** Opaque flag; false. */
    static boolean toggle;
}
