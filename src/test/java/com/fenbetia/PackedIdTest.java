package com.fenbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackedIdTest {
    private static final long KEY = 310L << 54 | 260L << 44 | 1234L << 28;

    @Test
    public void packsAndClonesACellId() {
        PackedId id = PackedId.create(310, 260, 1234, 0xabcdef);
        assertEquals(KEY | 0xabcdef, id.toLong());
        // an offset moves the low 16 bits of the cid, within them
        assertEquals(KEY | 0xabcdf4, id.encode(5));
        assertEquals(KEY | 0xabffff, id.encode(0x10000));
        assertEquals(id.toLong(), id.clone().toLong());
    }

    @Test
    public void refusesAnInvalidId() {
        assertNull(PackedId.create(1000, 260, 1234, 5678));
        assertNull(PackedId.create(310, 260, 1234, -1));
        // the key has 16 bits for the lac
        assertNull(PackedId.create(310, 260, 0x10000, 5678));
    }
}
