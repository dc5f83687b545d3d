/*
 * Handles a server status response, reporting only whether the server says it is unavailable; it
 * carries no payload.
 */
package com.fenbetia.wps;

import com.fenbetia.AuthenticationInfo;
import com.fenbetia.Pair;

import org.w3c.dom.Element;

class ServerStatusTask implements ResponseHandler<Void> {

    private ServerStatusTask() {
        super();
    }

    /**
     * The Placeholder argument lets package code construct this handler while the no-argument
     * constructor stays private.
     */
    ServerStatusTask(Placeholder marker) {
        this();
    }

    @Override
    public Pair<WPSReturnCode, Void> run(Element serverResponse, AuthenticationInfo authentication, long nowMs) {
        WPSReturnCode returnCode;
        if(ServerResponseParser.isServerUnavailabe(serverResponse)) {
            returnCode = WPSReturnCode.WPS_ERROR_SERVER_UNAVAILABLE;
        }
        else {
            returnCode = WPSReturnCode.WPS_OK;
        }

        // The payload is always null, as Void allows.
        return Pair.of(returnCode, null);
    }
}
