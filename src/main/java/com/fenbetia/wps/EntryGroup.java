package com.fenbetia.wps;

/** The group a {@link SortableEntry} belongs to. */
final class EntryGroup {
}
