package com.fenbetia;

import com.fenbetia.wps.InternalLocation;
import com.google.common.geometry.S2LatLng;
import com.google.common.geometry.S2Loop;
import com.google.common.geometry.S2Point;
import com.google.common.geometry.S2Polygon;

import java.util.ArrayList;
import java.util.List;

public final class GeoShapes {
    private static final int SIDES = 32;

    /** The location's uncertainty circle (radius HPE) as a polygon of 32 sides. */
    public static S2Polygon toPolygon(InternalLocation location) {
        double lat = Math.toRadians(location.getLatitude());
        double lon = Math.toRadians(location.getLongitude());
        // the radius as an angle, on the earth radius PolygonGeofenceChecker uses
        double d = location.getHPE() / 6367000.0;
        List<S2Point> points = new ArrayList<S2Point>(SIDES);
        for (int i = 0; i < SIDES; i++) {
            double bearing = 2 * Math.PI * i / SIDES;
            double lat2 = Math.asin(Math.sin(lat) * Math.cos(d) + Math.cos(lat) * Math.sin(d) * Math.cos(bearing));
            double lon2 = lon + Math.atan2(Math.sin(bearing) * Math.sin(d) * Math.cos(lat),
                    Math.cos(d) - Math.sin(lat) * Math.sin(lat2));
            points.add(S2LatLng.fromRadians(lat2, lon2).toPoint());
        }
        S2Loop loop = new S2Loop(points);
        // the bearings go clockwise: make the loop hold the circle, not the rest of the sphere
        loop.normalize();
        return new S2Polygon(loop);
    }
}
