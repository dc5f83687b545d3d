/*
 * Orders location records by time, breaking ties by their sequence number.
 */
package com.fenbetia.wps;

import com.fenbetia.LocationRecord;

import java.util.Comparator;

class LocationOrderComparator implements Comparator<LocationRecord> {

    LocationOrderComparator(LocationHistory history) {
        super();
    }

    @Override
    public int compare(LocationRecord l1, LocationRecord l2) {
        int timeCmp = l1.getTime().compareTo(l2.getTime());
        // Equal times fall back to the difference of sequences, so a record with sequence 3 sorts
        // before one with 5.
        int result = timeCmp != 0 ? timeCmp : l1.getSequence() - l2.getSequence();
        return result;
    }
}
