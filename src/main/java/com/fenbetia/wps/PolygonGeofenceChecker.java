/*
 * Classifies a location against a polygon geofence read from WKT text. It measures the angular
 * distance from the location's point to the polygon's loops and turns it into meters. When that
 * distance exceeds the location's horizontal error, containment of the point decides INSIDE or
 * OUTSIDE. Otherwise the overlap between the location's own polygon and the fence decides between
 * INSIDE and UNKNOWN.
 */
package com.fenbetia.wps;

import com.google.common.geometry.S1Angle;
import com.google.common.geometry.S2LatLng;
import com.google.common.geometry.S2Point;
import com.google.common.geometry.S2Polygon;
import com.fenbetia.GeoShapes;
import com.fenbetia.Pair;

import java.io.IOException;

class PolygonGeofenceChecker implements DoubleValueExtractor {

    private final S2Polygon polygon;

    /**
     * Parsing happens once here, so a bad WKT string fails at construction with IOException.
     */
    PolygonGeofenceChecker(String wktPolygon) throws IOException {
        super();
        this.polygon = WktParser.parsePolygon(wktPolygon);
    }

    // angular distance scaled by the earth radius in meters
    private static double distanceMeters(S2Point point, S2Polygon polygon) {
        // 6367000 m is the radius used, so 0.001 rad becomes 6367 m.
        double distance = PolygonGeofenceChecker.shortestAngle(point, polygon).radians() * 6367000;
        return distance;
    }

    // steradians scaled by the squared earth radius
    private static double areaSquareMeters(S2Polygon polygon) {
        // The factor equals 6367000 squared, matching the radius used for distances.
        double area = polygon.getArea() * 40538689000000.0;
        return area;
    }

    private static double intersectionAreaSquareMeters(S2Polygon first, S2Polygon second) {
        S2Polygon intersection = new S2Polygon();
        intersection.initToIntersection(first, second);
        return PolygonGeofenceChecker.areaSquareMeters(intersection);
    }

    /**
     * The overlap test asks whether at least threshold percent of the location's area lies inside
     * the fence. With area 1000 m², overlap 600 m² and threshold 50, 60000 >= 50000 holds. The
     * threshold differs for adequate and non-adequate locations.
     */
    private boolean overlapsThreshold(InternalLocation location) {
        S2Polygon locationPolygon = GeoShapes.toPolygon(location);
        int threshold = !location.isAdequate() ? CellUpdateConfig.getGeofenceOverlapThresholdWktNonAdequate() : CellUpdateConfig.getGeofenceOverlapThresholdWktAdequate();
        return 100 * PolygonGeofenceChecker.intersectionAreaSquareMeters(locationPolygon, this.polygon) >= PolygonGeofenceChecker.areaSquareMeters(locationPolygon) * threshold;
    }

    private static S1Angle shortestAngle(S2Point point, S2Polygon polygon) {
        int loopCount;
        int flag = RuntimeFlags.flowFlag;
        // Pi radians is the largest possible angle on the sphere, so any loop distance replaces
        // it.
        S1Angle angle = S1Angle.radians(3.141592653589793);
        int loopIndex = 0;
        while(true) {
            loopCount = polygon.numLoops();
            if(loopIndex >= loopCount) {
                break;
            }

            angle = S1Angle.min(angle, polygon.loop(loopIndex).getDistance(point));
            ++loopIndex;
            // A non-zero flowFlag stops the scan after the first loop.
            if(flag != 0) {
                break;
            }
        }

        return angle;
    }

    @Override
    public Pair<GeofenceState, Double> extractValue(InternalLocation location) {
        GeofenceState state;
        int flag = RuntimeFlags.flowFlag;
        S2Point point = S2LatLng.fromDegrees(location.getLatitude(), location.getLongitude()).toPoint();
        double distance = PolygonGeofenceChecker.distanceMeters(point, this.polygon);
        // Only a point farther from the boundary than its error radius can be classed by
        // containment alone.
        if(distance > location.getHPE()) {
            state = this.polygon.contains(point) ? GeofenceState.INSIDE : GeofenceState.OUTSIDE;
            if(flag == 0) {
                return Pair.of(state, distance);
            }
        }

        state = !this.overlapsThreshold(location) ? GeofenceState.UNKNOWN : GeofenceState.INSIDE;
        // A non-zero flowFlag forces UNKNOWN here.
        if(flag != 0) {
            state = GeofenceState.UNKNOWN;
        }

        return Pair.of(state, distance);
    }
}
