/*
 * Gathers everything written to it in memory and, on close, hands the text to the owning logger as
 * one message at a fixed level.
 */
package com.fenbetia;

import java.io.IOException;
import java.io.OutputStream;

final class LogBufferStream extends OutputStream {
    public LogBufferStream(Logger outer, LogLevel level) {
        this.outer = outer;
        this.level = level;

        buffer = new StringBuilder();
    }

    @Override
    public void close() {
        // An empty buffer logs nothing.
        if (buffer.length() > 0) {
            outer.log(level, buffer.toString(), null);
        }
    }

    @Override
    public void write(int chr) throws IOException {
        // Each written value is appended as one code point.
        buffer.appendCodePoint(chr);
    }

    final Logger outer;
    final LogLevel level;
    final StringBuilder buffer;
}
