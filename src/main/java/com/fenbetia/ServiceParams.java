package com.fenbetia;

/** What a cell adapter is created with. */
public interface ServiceParams {
}
