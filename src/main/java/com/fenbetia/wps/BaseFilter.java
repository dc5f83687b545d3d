package com.fenbetia.wps;

/** A filter of its outer filter that decides on items by a cache file name. */
abstract class BaseFilter {
    final CacheFileName fileName;

    BaseFilter(OuterFilter outer, CacheFileName fileName) {
        this.fileName = fileName;
    }

    public abstract boolean eval(FilterItem item);
}
