package com.fenbetia.wps;

/** The caller's credentials (none are sent: the replacement server asks for none). */
public final class WPSAuthentication {
}
