package com.fenbetia.wps;

import com.fenbetia.XmlUtils;

import org.w3c.dom.Element;

/** Reads a location reply: a location element with an error child, or the location's. */
final class LocationResponseParser {
    static boolean hasWPSLocationCannotBeDetermined(Element e) {
        return "location-cannot-be-determined".equals(XmlUtils.getString(e, "error"));
    }

    /** WPS_NO_STREET_ADDRESS_LOOKUP is the only lookup there is: no address. */
    static StreetAddress getStreetAddress(Element e, WPSStreetAddressLookup lookup) {
        return null;
    }
}
