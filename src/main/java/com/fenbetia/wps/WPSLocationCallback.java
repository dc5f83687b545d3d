package com.fenbetia.wps;

/** Gets the outcome of a location request. */
public interface WPSLocationCallback {
    void handleWPSLocation(WPSLocation location);

    /** Gets the return code when there is no location. */
    void handleError(WPSReturnCode code);

    /** Called last, whatever the outcome. */
    void done();
}
