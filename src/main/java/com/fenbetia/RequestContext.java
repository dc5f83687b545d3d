package com.fenbetia;

/** What a location request is resolved under. */
public interface RequestContext {
}
