package com.fenbetia.wps;

/** A cache file name to filter by. */
class CacheFilter {
    final CacheFileName fileName;

    CacheFilter(CacheFileName fileName) {
        this.fileName = fileName;
    }
}
