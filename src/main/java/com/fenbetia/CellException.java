package com.fenbetia;

/** A cell adapter cannot be created or started. */
public class CellException extends RuntimeException {
    public CellException(String msg) {
        super(msg);
    }

    public CellException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
