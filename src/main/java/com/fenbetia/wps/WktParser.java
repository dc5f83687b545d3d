/*
 * Turns WKT polygon text into an S2 polygon: after a case-insensitive POLYGON prefix check, each
 * innermost parenthesised group becomes one loop, and a malformed vertex comes out as IOException.
 */
package com.fenbetia.wps;

import com.google.common.geometry.S2LatLng;
import com.google.common.geometry.S2Loop;
import com.google.common.geometry.S2Point;
import com.google.common.geometry.S2Polygon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads a WKT polygon: POLYGON((lon lat, ...), (hole), ...), each ring closed. */
final class WktParser {
    /**
     * Matches a group with no nested parentheses, so in POLYGON((0 0, 1 0, 1 1, 0 0)) only the
     * inner ring matches.
     */
    private static final Pattern RING = Pattern.compile("\\(([^()]*)\\)");

    static S2Polygon parsePolygon(String wkt) throws IOException {
        String s = wkt.trim();
        if (!s.regionMatches(true, 0, "POLYGON", 0, 7)) {
            throw new IOException("not a WKT polygon: " + wkt);
        }
        List<S2Loop> loops = new ArrayList<S2Loop>();
        Matcher m = RING.matcher(s);
        while (m.find()) {
            String[] vertices = m.group(1).trim().split("\\s*,\\s*");
            List<S2Point> points = new ArrayList<S2Point>();
            // the last vertex repeats the first
            for (int i = 0; i < vertices.length - 1; i++) {
                String[] lonLat = vertices[i].split("\\s+");
                try {
                    // WKT gives longitude first, so index 1 is the latitude; a vertex with one
                    // number throws ArrayIndexOutOfBoundsException, caught below.
                    points.add(S2LatLng.fromDegrees(Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0])).toPoint());
                } catch (RuntimeException e) {
                    throw new IOException("bad WKT vertex: " + vertices[i], e);
                }
            }
            S2Loop loop = new S2Loop(points);
            // Inverts a loop that would enclose more than half the sphere, so either ring
            // orientation in the input gives the smaller region.
            loop.normalize();
            loops.add(loop);
        }
        if (loops.isEmpty()) {
            throw new IOException("no ring in " + wkt);
        }
        return new S2Polygon(loops);
    }
}
