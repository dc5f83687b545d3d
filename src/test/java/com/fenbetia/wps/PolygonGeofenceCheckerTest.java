package com.fenbetia.wps;

import static org.junit.Assert.assertEquals;

import com.fenbetia.Pair;

import org.junit.Test;

public class PolygonGeofenceCheckerTest {
    // 0.02 x 0.02 degrees around 52.52 N 13.40 E: 1352 m wide, 2224 m high
    private static final String SQUARE = "POLYGON((13.39 52.51, 13.41 52.51, 13.41 52.53, 13.39 52.53, 13.39 52.51))";

    private static Pair<GeofenceState, Double> check(double lat, double lon, int hpe, boolean adequate) throws Exception {
        return new PolygonGeofenceChecker(SQUARE).extractValue(new InternalLocation(lat, lon, hpe, adequate, Double.NaN, 0));
    }

    @Test
    public void tellsInsideOutsideOrUnknown() throws Exception {
        Pair<GeofenceState, Double> centre = check(52.52, 13.40, 50, true);
        assertEquals(GeofenceState.INSIDE, centre.first);
        assertEquals(676, centre.second, 2);
        Pair<GeofenceState, Double> away = check(52.60, 13.40, 50, true);
        assertEquals(GeofenceState.OUTSIDE, away.first);
        assertEquals(7779, away.second, 5);
        // 22 m inside the east edge, 500 m uncertain: 53 % of the circle is inside
        assertEquals(GeofenceState.INSIDE, check(52.52, 13.409675, 500, true).first);
        assertEquals(GeofenceState.UNKNOWN, check(52.52, 13.409675, 500, false).first);
    }
}
