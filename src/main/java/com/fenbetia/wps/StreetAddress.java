package com.fenbetia.wps;

/** The street address of a location; none is looked up (see {@link WPSStreetAddressLookup}). */
final class StreetAddress {
}
