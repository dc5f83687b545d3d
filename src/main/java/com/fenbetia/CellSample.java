package com.fenbetia;

/** A sighting of a cell with its radio type; samples of the same cell are equal. */
public final class CellSample {
    /** Opaque flag, toggled by {@link CellTracker} while {@link CellComponent#flag} is set. */
    static boolean flag;

    private final long id;
    private final CellType type;

    public CellSample(long id, CellType type) {
        this.id = id;
        this.type = type;
    }

    CellType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CellSample && ((CellSample) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
