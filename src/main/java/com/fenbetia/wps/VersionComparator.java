package com.fenbetia.wps;

import java.util.Comparator;

/** Orders cache file names by version. */
final class VersionComparator implements Comparator<CacheFileName> {
    @Override
    public int compare(CacheFileName a, CacheFileName b) {
        return Integer.compare(a.getVersion(), b.getVersion());
    }
}
