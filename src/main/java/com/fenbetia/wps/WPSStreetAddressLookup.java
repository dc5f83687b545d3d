package com.fenbetia.wps;

/** Whether a street address is looked up with a location. */
public enum WPSStreetAddressLookup {
    WPS_NO_STREET_ADDRESS_LOOKUP
}
