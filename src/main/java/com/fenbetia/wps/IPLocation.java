/*
 * Holds a fix found for an IP address: degrees, a time, the address string and a street address,
 * each set once by the constructor.
 */
package com.fenbetia.wps;

/** A location found from an IP address. */
final class IPLocation {
    final double latitude;
    final double longitude;
    final long time;
    final String ip;
    final StreetAddress address;

    IPLocation(double latitude, double longitude, long time, String ip, StreetAddress address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.ip = ip;
        this.address = address;
    }
}
