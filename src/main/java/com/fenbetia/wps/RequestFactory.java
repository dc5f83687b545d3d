/*
 * Wraps credentials and both payloads into a LocationRequest unchanged.
 */
package com.fenbetia.wps;

final class RequestFactory {
    static LocationRequest createRequest(WPSAuthentication authentication, byte[] payload, byte[] secondaryPayload) {
        return new LocationRequest(authentication, payload, secondaryPayload);
    }
}
