package com.fenbetia;

/** A stored location fix: its time and its place in the order it was stored in. */
public class LocationRecord {
    private final long time;
    private final int sequence;

    public LocationRecord(long time, int sequence) {
        this.time = time;
        this.sequence = sequence;
    }

    public Long getTime() {
        return time;
    }

    public int getSequence() {
        return sequence;
    }
}
