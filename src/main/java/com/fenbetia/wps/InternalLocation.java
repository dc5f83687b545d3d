package com.fenbetia.wps;

/**
 * A position fix: degrees, horizontal position error (HPE) in meters, whether
 * it is adequate, altitude in meters (NaN if none) and number of satellites.
 */
public class InternalLocation {
    private final double latitude;
    private final double longitude;
    private final int hpe;
    private final boolean adequate;
    private final double altitude;
    private final int nSat;

    public InternalLocation(double latitude, double longitude, int hpe, boolean adequate, double altitude, int nSat) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.hpe = hpe;
        this.adequate = adequate;
        this.altitude = altitude;
        this.nSat = nSat;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getHPE() {
        return hpe;
    }

    public boolean isAdequate() {
        return adequate;
    }

    public boolean hasAltitude() {
        return !Double.isNaN(altitude);
    }

    public double getAltitude() {
        return altitude;
    }

    public int getNSat() {
        return nSat;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude + " +-" + hpe + "m";
    }
}
