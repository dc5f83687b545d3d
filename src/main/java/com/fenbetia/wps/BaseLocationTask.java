package com.fenbetia.wps;

import com.fenbetia.Logger;

/** Base of the tasks that ask the location server. */
abstract class BaseLocationTask implements Runnable {
    protected final Logger logger = Logger.getLogger(getClass());
    protected final LocationService locationService = new LocationService();
}
