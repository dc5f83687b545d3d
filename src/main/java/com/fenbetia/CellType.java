/*
 * Radio family of a CellSample, one per RadioTypes network-type check.
 */
package com.fenbetia;

public enum CellType {
    GSM, WCDMA, CDMA
}
