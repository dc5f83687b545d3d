package com.fenbetia.wps;

import com.fenbetia.AuthenticationInfo;
import com.fenbetia.Pair;

import org.w3c.dom.Element;

/** Reads a result out of a server reply. */
interface ResponseHandler<T> {
    Pair<WPSReturnCode, T> run(Element serverResponse, AuthenticationInfo authentication, long nowMs);
}
