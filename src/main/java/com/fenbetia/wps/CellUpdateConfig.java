package com.fenbetia.wps;

/** The cell and geofence tunables. */
public final class CellUpdateConfig {
    /** How long a new cell location waits before it is handled, in ms. */
    public static long getCellNetworkTypeUpdateLatency() {
        return 1000;
    }

    /** After this long without a cell update (ms), a signal update waits. */
    public static long getSleepTimeToRequireCellUpdate() {
        return 30000;
    }

    /** How long such a signal update waits, in ms. */
    public static long getMaxCellUpdateLatency() {
        return 2000;
    }

    /** The signal of a cell whose signal is not known yet, in dBm. */
    public static int getMinCellRssi() {
        return -113;
    }

    /** The share (%) of an adequate location's circle that must be in a geofence to be inside. */
    public static int getGeofenceOverlapThresholdWktAdequate() {
        return 50;
    }

    /** The same for a location that is not adequate. */
    public static int getGeofenceOverlapThresholdWktNonAdequate() {
        return 80;
    }
}
