/*
 * Bundles one scan with the locations computed for it, including a primary and a secondary one,
 * and gives snapshots a total order. compareTo compares the access points, cells, latest GPS fix,
 * primary, secondary and the full location list, in that order, stopping at the first difference.
 */
package com.fenbetia.wps;

import com.fenbetia.AccessPoint;
import com.fenbetia.Cell;
import com.fenbetia.CellCollections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class ScanSnapshot implements Comparable<ScanSnapshot> {

    private final ScanData               scan;
    private final List<InternalLocation> locations;
    private final InternalLocation       primary;
    private final InternalLocation       secondary;
    /**
     * The comparator used for every location comparison in compareTo.
     */
    private static final Comparator<InternalLocation> LOCATION_ORDER;

    static {
        LOCATION_ORDER = new LocationComparator(null);
    }

    /**
     * A snapshot with no computed locations: an empty list and null primary and secondary.
     */
    ScanSnapshot(ScanData scan) {
        this(scan, Collections.emptyList(), null, null);
    }

    ScanSnapshot(ScanData scan, List<InternalLocation> locations, InternalLocation primary, InternalLocation secondary) {
        super();
        this.scan = scan;
        // The list is copied before wrapping, so later changes to the caller's list don't reach
        // the snapshot.
        this.locations = Collections.unmodifiableList(new ArrayList<>(locations));
        this.primary = primary;
        this.secondary = secondary;
    }

    ScanData getScan() {
        return this.scan;
    }

    List<InternalLocation> getLocations() {
        return this.locations;
    }

    InternalLocation getPrimary() {
        return this.primary;
    }

    InternalLocation getSecondary() {
        return this.secondary;
    }

    @Override
    public int compareTo(ScanSnapshot another) {
        int result;
        if(this == another) {
            result = 0;
        }
        else {
            // Access points are compared first; cells are only compared when the access point
            // lists tie.
            result = CellCollections.compareSorted((Collection)this.scan.getAPs(), (Collection)another.scan.getAPs(), AccessPoint.COMPARATOR);
            if(result == 0) {
                result = CellCollections.compareSorted((Collection)this.scan.getCells(), (Collection)another.scan.getCells(), Cell.CELL_COMPARATOR);
                if(result == 0) {
                    result = ScanSnapshot.LOCATION_ORDER.compare(this.scan.getLatestGps(), another.scan.getLatestGps());
                    if(result == 0) {
                        result = ScanSnapshot.LOCATION_ORDER.compare(this.primary, another.primary);
                        if(result == 0) {
                            result = ScanSnapshot.LOCATION_ORDER.compare(this.secondary, another.secondary);
                            if(result == 0) {
                                // The full location list is the last tiebreaker, reached only when
                                // all earlier comparisons return 0.
                                result = CellCollections.compareSorted((Collection)this.locations, (Collection)another.locations, ScanSnapshot.LOCATION_ORDER);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }
}
