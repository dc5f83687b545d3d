package com.fenbetia;

/** The identity of a serving cell. */
interface ServingCell {
    /** Opaque flag; false. */
    boolean enabled = false;

    long toLong();
}
