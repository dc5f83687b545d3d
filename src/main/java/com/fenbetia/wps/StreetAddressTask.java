/*
 * Handles a street address response: an unavailable server gives an error code with no list,
 * otherwise the locations parsed from the response are returned with WPS_OK. The parse receives a
 * string built once in the static block, along with the authentication info, the lookup settings
 * and the all-locations flag given at construction.
 */
package com.fenbetia.wps;

import com.fenbetia.AuthenticationInfo;
import com.fenbetia.Pair;

import java.util.List;

import org.w3c.dom.Element;

class StreetAddressTask implements ResponseHandler<List<InternalLocation>> {

    private final WPSStreetAddressLookup lookup;
    private final boolean                allLocations;
    /**
     * Built once in the static block and passed to every parse call.
     */
    private static final String decoded;

    // XOR-decodes the embedded string constant
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        if(length > index) {
            do {
                int position = index;
                char[] buffer = chars;
                while(true) {
                    char c = buffer[index];
                    int mask;
                    // The mask depends on the char's index mod 5, cycling 113, 67, 47, 79, 98.
                    switch(position % 5) {
                        case 0:
                            mask = 113;
                            break;
                        case 1:
                            mask = 67;
                            break;
                        case 2:
                            mask = 47;
                            break;
                        case 3:
                            mask = 79;
                            break;
                        default:
                            mask = 98;
                            break;
                    }
                    buffer[index] = ((char)(mask ^ c));
                    index = position + 1;
                    if(length != 0) {
                        break;
                    }
                    buffer = chars;
                    position = index;
                    index = length;
                }
            } while(length > index);
        }

        // The result is interned, so all instances share one string.
        decoded = new String(chars).intern();
    }

    StreetAddressTask(WPSStreetAddressLookup streetAddressLookup, boolean allLoc) {
        super();
        this.lookup = streetAddressLookup;
        this.allLocations = allLoc;
    }

    @Override
    public Pair<WPSReturnCode, List<InternalLocation>> run(Element serverResponse, AuthenticationInfo authentication, long nowMs) {
        Pair<WPSReturnCode, List<InternalLocation>> pair;
        if(ServerResponseParser.isServerUnavailabe(serverResponse)) {
            // Server unavailability is reported as a location failure with a null list rather than
            // as a server error.
            pair = Pair.of(WPSReturnCode.WPS_ERROR_LOCATION_CANNOT_BE_DETERMINED, null);
        }
        else {
            pair = Pair.of(WPSReturnCode.WPS_OK, ServerResponseParser.getStreetAddressLocation(serverResponse, StreetAddressTask.decoded, authentication, this.lookup, this.allLocations));
        }

        return pair;
    }
}
