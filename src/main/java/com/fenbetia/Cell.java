package com.fenbetia;

import com.fenbetia.wps.CellUpdateConfig;

import java.util.Comparator;

/** One observation of a cell: its id, signal in dBm and time. */
public class Cell {
    /** Orders cells by packed id, then by time. */
    public static final Comparator<Cell> CELL_COMPARATOR = (a, b) -> {
        int r = Long.compare(a.id.toLong(), b.id.toLong());
        return r != 0 ? r : Long.compare(a.time, b.time);
    };

    final ServingCell id;
    final int rssi;
    final long time;

    // the second argument is 0 at every call; the callers don't show what it is
    Cell(ServingCell id, int unknown, int rssi, long time, LocationSession session) {
        this.id = id;
        this.rssi = rssi;
        this.time = time;
    }

    /** GSM ASU to dBm; 99 (unknown) is the weakest. */
    static int convertRssi(int asu) {
        return asu == 99 ? CellUpdateConfig.getMinCellRssi() : 2 * asu - 113;
    }

    @Override
    public String toString() {
        return id + "@" + rssi + "dBm";
    }
}
