package com.fenbetia.wps;

/** The stored location fixes. */
final class LocationHistory {
}
