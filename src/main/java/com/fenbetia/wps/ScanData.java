package com.fenbetia.wps;

import com.fenbetia.AccessPoint;
import com.fenbetia.Cell;

import java.util.List;

/** One scan: the access points and cells seen (sorted) and the latest GPS fix, null if none. */
final class ScanData {
    private final List<AccessPoint> aps;
    private final List<Cell> cells;
    private final InternalLocation latestGps;

    ScanData(List<AccessPoint> aps, List<Cell> cells, InternalLocation latestGps) {
        this.aps = aps;
        this.cells = cells;
        this.latestGps = latestGps;
    }

    List<AccessPoint> getAPs() {
        return aps;
    }

    List<Cell> getCells() {
        return cells;
    }

    InternalLocation getLatestGps() {
        return latestGps;
    }
}
