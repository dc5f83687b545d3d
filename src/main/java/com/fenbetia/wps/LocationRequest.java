package com.fenbetia.wps;

/** A request for a location: the caller's credentials and two payloads, the second may be null. */
final class LocationRequest {
    final WPSAuthentication authentication;
    final byte[] payload;
    final byte[] secondaryPayload;

    LocationRequest(WPSAuthentication authentication, byte[] payload, byte[] secondaryPayload) {
        this.authentication = authentication;
        this.payload = payload;
        this.secondaryPayload = secondaryPayload;
    }
}
