package com.fenbetia.wps;

/** What a {@link LocationResolver} finds. */
final class ResolvedLocation {
}
