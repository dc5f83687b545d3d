/*
 * Maps a location fix to a geofence state paired with a double value.
 */
package com.fenbetia.wps;

import com.fenbetia.Pair;

interface DoubleValueExtractor {
    Pair<GeofenceState, Double> extractValue(InternalLocation fix);
}
