/*
 * Names the three states of a position relative to a geofence.
 */
package com.fenbetia.wps;

enum GeofenceState {
    INSIDE, OUTSIDE, UNKNOWN
}
