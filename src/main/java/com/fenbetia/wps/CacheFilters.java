package com.fenbetia.wps;

/** The set a {@link CacheFileFilter} belongs to. */
final class CacheFilters {
}
