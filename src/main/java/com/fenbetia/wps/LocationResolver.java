/*
 * Declares the step that turns a location request and its request context into a resolved location
 * paired with an Integer.
 */
package com.fenbetia.wps;

import com.fenbetia.Pair;
import com.fenbetia.RequestContext;

interface LocationResolver {

    /**
     * Failures are reported as WpsException rather than through the returned pair.
     */
    Pair<ResolvedLocation, Integer> resolve(LocationRequest request, RequestContext context) throws WpsException;
}
