package com.fenbetia;

import java.util.Collection;

interface CellObserver {
    /** Takes the latest samples; true if they changed something. */
    boolean updateCells(Collection<CellSample> samples);
}
