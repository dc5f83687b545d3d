package com.fenbetia.wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ConvertersTest {
    @Test
    public void convertsSettings() {
        assertEquals(Boolean.TRUE, new BooleanConverter().convert("true"));
        assertEquals(2.5, new DoubleConverter().convert("2.5"), 0);
        assertThrows(NumberFormatException.class, () -> new DoubleConverter().convert("x"));
    }
}
