package com.fenbetia.wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenbetia.LocationRecord;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.junit.Test;

public class ComparatorsTest {
    private static InternalLocation at(double lat, double lon, int hpe, double altitude) {
        return new InternalLocation(lat, lon, hpe, true, altitude, 0);
    }

    private static final InternalLocation A = at(52.5, 13.4, 50, Double.NaN);
    private static final InternalLocation B = at(52.6, 13.3, 50, Double.NaN);

    @Test
    public void snapshotsOrderByScanThenLocations() {
        ScanData scan = new ScanData(Collections.emptyList(), Collections.emptyList(), A);
        ScanSnapshot one = new ScanSnapshot(scan, Arrays.asList(A), A, A);
        assertEquals(0, one.compareTo(new ScanSnapshot(scan, Arrays.asList(A), A, A)));
        assertTrue(one.compareTo(new ScanSnapshot(scan, Arrays.asList(A, B), A, A)) < 0);
        assertTrue(one.compareTo(new ScanSnapshot(scan, Arrays.asList(A), B, A)) < 0);
    }

    @Test
    public void fixesOrderByPositionAltitudeAndHpe() {
        Comparator<InternalLocation> order = new LocationComparator(null);
        assertTrue(order.compare(A, B) < 0);
        assertEquals(0, order.compare(A, at(52.5000001, 13.4, 50, Double.NaN)));
        assertTrue(order.compare(at(52.5, 13.4, 50, 30), A) > 0);
        assertTrue(order.compare(A, at(52.5, 13.4, 60, Double.NaN)) < 0);
    }

    @Test
    public void recordsOrderByTimeThenSequence() {
        LocationOrderComparator order = new LocationOrderComparator(null);
        assertTrue(order.compare(new LocationRecord(1, 5), new LocationRecord(2, 0)) < 0);
        assertTrue(order.compare(new LocationRecord(1, 6), new LocationRecord(1, 5)) > 0);
    }

    @Test
    public void entriesOrderByHashCode() {
        SortableEntry a = new SortableEntry(new EntryGroup(), 1, 1);
        SortableEntry b = new SortableEntry(new EntryGroup(), 1, 1);
        assertEquals(Integer.signum(Integer.compare(a.hashCode(), b.hashCode())), a.compareTo(b));
    }
}
