package com.fenbetia;

/** A cell id of some radio type. */
public abstract class CellRecord implements ServingCell {
    /** Opaque flag, flipped by {@link PackedId#toString()} while {@link GlobalFlags#toggle} is set. */
    static boolean flag;

    public abstract boolean isValid();
}
