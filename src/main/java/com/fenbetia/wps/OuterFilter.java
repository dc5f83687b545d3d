package com.fenbetia.wps;

/** The filter a {@link BaseFilter} belongs to. */
final class OuterFilter {
}
