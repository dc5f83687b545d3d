/*
 * Accepts an item only when the inherited cache file name reports compatibility with the item's
 * value.
 */
package com.fenbetia.wps;

class PredicateFilter extends BaseFilter {
    PredicateFilter(OuterFilter outer, CacheFileName fileName) {
        super(outer, fileName);
    }

    @Override
    public boolean eval(FilterItem item) {
        return fileName.isCompatibleWith(item.value);
    }
}
