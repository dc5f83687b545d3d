package com.fenbetia.wps;

final class RuntimeFlags {
    /** Opaque flag; 0. */
    static int flowFlag;
}
