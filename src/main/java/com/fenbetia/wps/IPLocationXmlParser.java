/*
 * Builds an IPLocation from a response XML element. The coordinates and the IP string are read
 * from child elements named in the STRINGS table. The street address is handed to
 * LocationResponseParser with the injected lookup. The caller's limit is passed straight into the
 * result.
 */
package com.fenbetia.wps;

import com.fenbetia.Pair;
import com.fenbetia.ParseContext;
import com.fenbetia.XmlUtils;
import org.w3c.dom.Element;

class IPLocationXmlParser implements XmlParser<IPLocation> {
    // element names are stored XOR-masked and unmasked when the class loads
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode("")
    };

    private final WPSStreetAddressLookup streetAddressLookup;

    IPLocationXmlParser(WPSStreetAddressLookup streetAddressLookup) {
        this.streetAddressLookup = streetAddressLookup;
    }

    /**
     * Each character is XORed with a key chosen by its index modulo five, cycling through five
     * fixed values, and the result is interned.
     */
    private static String decode(String masked) {
        char[] cs = masked.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 105;
                    break;
            }
            cs[i] = (char) (key ^ cs[i]);
        }
        return new String(cs).intern();
    }

    @Override
    public Pair<WPSReturnCode, IPLocation> run(Element e, ParseContext ctx, long limit) {
        // check for WPSLocationCannotBeDetermined error
        if (LocationResponseParser.hasWPSLocationCannotBeDetermined(e)) {
            // The location is null with this code, so callers must check the code before using the
            // second element of the pair.
            return Pair.of(WPSReturnCode.WPS_ERROR_LOCATION_CANNOT_BE_DETERMINED, null);
        }

        // get location data from children
        double latitude = XmlUtils.getDouble(e, STRINGS[1]);
        double longitude = XmlUtils.getDouble(e, STRINGS[0]);
        String ip = XmlUtils.getString(e, STRINGS[2]);

        // get address data from children
        StreetAddress address = LocationResponseParser.getStreetAddress(e, streetAddressLookup);

        return Pair.of(WPSReturnCode.WPS_OK, new IPLocation(latitude, longitude, limit, ip, address));
    }
}
