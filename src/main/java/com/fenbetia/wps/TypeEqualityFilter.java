/*
 * Filters cache files by matching a file name's data type against that of another filter.
 */
package com.fenbetia.wps;

class TypeEqualityFilter extends CacheFileFilter {

    TypeEqualityFilter(CacheFilters filters, CacheFileName cacheFileName) {
        super(filters, cacheFileName);
    }

    @Override
    public boolean eval(CacheFilter other) {
        // Types are compared with ==, so only the identical type object counts as a match.
        boolean sameType = this.fileName.getType() == other.fileName.getType();
        return sameType;
    }
}
