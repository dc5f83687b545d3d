package com.fenbetia;

import java.util.Comparator;

/** A Wi-Fi access point seen in a scan. */
public final class AccessPoint {
    public static final Comparator<AccessPoint> COMPARATOR = (a, b) -> a.bssid.compareTo(b.bssid);

    final String bssid;

    public AccessPoint(String bssid) {
        this.bssid = bssid;
    }
}
