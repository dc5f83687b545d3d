package com.fenbetia.wps;

import java.util.Comparator;

// Orders location fixes by latitude, longitude, presence of altitude,
// altitude, HPE and number of satellites. Values closer than 1e-6 count
// as equal.
class LocationComparator implements Comparator<InternalLocation> {

    private LocationComparator() {}

    LocationComparator(Placeholder marker) {
        this();
    }

    private static int compareDoubles(double x, double y) {
        return Math.abs(x - y) < 1e-6 ? 0 : Double.compare(x, y);
    }

    @Override
    public int compare(InternalLocation x, InternalLocation y) {

        // Latitude

        int ret = compareDoubles(x.getLatitude(), y.getLatitude());

        // Longitude

        if (ret == 0) {
            ret = compareDoubles(x.getLongitude(), y.getLongitude());
        } else {
            return ret;
        }

        if (ret != 0) {
            return ret;
        }

        // Altitudes: fixes with an altitude sort after those without

        if (x.hasAltitude() != y.hasAltitude()) {
            return x.hasAltitude() ? 1 : -1;
        }

        if (x.hasAltitude()) {
            ret = compareDoubles(x.getAltitude(), y.getAltitude());
            if (ret != 0) {
                return ret;
            }
        }

        // HPE

        ret = x.getHPE() - y.getHPE();

        // "NSat"

        if (ret == 0) {
            ret = x.getNSat() - y.getNSat();
        }

        return ret;
    }
}
