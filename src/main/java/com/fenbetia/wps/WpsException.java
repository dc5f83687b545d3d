package com.fenbetia.wps;

/** A location request failed. */
class WpsException extends Exception {
}
