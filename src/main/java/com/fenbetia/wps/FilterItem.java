package com.fenbetia.wps;

/** An item a {@link BaseFilter} decides on. */
final class FilterItem {
    final CacheFileName value;

    FilterItem(CacheFileName value) {
        this.value = value;
    }
}
