/*
 * Reads parts of a parsed server reply: whether it reports the server unavailable, and the fixes
 * held in child elements of a given tag, each read through XmlUtils.
 */
package com.fenbetia.wps;

import com.fenbetia.AuthenticationInfo;
import com.fenbetia.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Reads a server reply. */
final class ServerResponseParser {
    /**
     * True only when the first error child's text is exactly server-unavailable; no error child
     * gives null, hence false.
     */
    static boolean isServerUnavailabe(Element e) {
        return "server-unavailable".equals(XmlUtils.getString(e, "error"));
    }

    /** The locations in the children of e named tag: all of them, or the first. */
    static List<InternalLocation> getStreetAddressLocation(Element e, String tag, AuthenticationInfo authentication,
            WPSStreetAddressLookup lookup, boolean all) {
        List<InternalLocation> locations = new ArrayList<InternalLocation>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) {
                Element l = (Element) n;
                // Missing coordinates become NaN; a missing hpe becomes NaN, which the int cast
                // turns into 0.
                locations.add(new InternalLocation(XmlUtils.getDouble(l, "latitude"), XmlUtils.getDouble(l, "longitude"),
                        (int) XmlUtils.getDouble(l, "hpe"), true, Double.NaN, 0));
                if (!all) {
                    break;
                }
            }
        }
        return locations;
    }
}
