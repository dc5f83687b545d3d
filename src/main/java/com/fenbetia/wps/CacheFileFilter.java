package com.fenbetia.wps;

/** A filter of a filter set that decides on other filters' names by its own. */
abstract class CacheFileFilter extends CacheFilter {
    CacheFileFilter(CacheFilters filters, CacheFileName fileName) {
        super(fileName);
    }

    public abstract boolean eval(CacheFilter other);
}
