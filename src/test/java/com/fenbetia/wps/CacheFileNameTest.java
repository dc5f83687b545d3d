package com.fenbetia.wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cache file names and their filters; the name's prefix and separators are hidden, empty here. */
@RunWith(RobolectricTestRunner.class)
public class CacheFileNameTest {
    private static CacheFileName gsm(String key) {
        return CacheFileName.create(key, 3, 100, CacheDataType.GSM, false, "/cache/" + key);
    }

    @Test
    public void buildsNames() {
        CacheFileName name = gsm("12ab");
        assertEquals("gsm12ab3", name.toString());
        assertEquals("/cache/12ab", name.getPath());
        CacheFileName joined = CacheFileName.createJoined("12ab", 4, 100, CacheDataType.AP, true, " id ", "detail");
        assertEquals("12ab4", joined.toString());
        // the separator test looks for the empty prefix: a joined name has none, its detail is all of it
        assertEquals("id detail", joined.getDetail());
        assertThrows(UnsupportedOperationException.class, joined::getIdentifier);
        assertThrows(UnsupportedOperationException.class, joined::getPath);
        assertTrue(CacheFileName.VERSION_COMPARATOR.compare(name, joined) < 0);
    }

    @Test
    public void parsesNoName() {
        // the empty separator splits a name into single characters, which never make a name
        assertNull(CacheFileName.parse(new File("gsm_12ab_3"), 100));
        assertNull(CacheFileName.parse(new File("gsm_12ab_3"), -1));
    }

    @Test
    public void relatesNamesByKeyPrefix() {
        CacheFileName parent = gsm("12");
        CacheFileName child = gsm("12ab");
        assertTrue(parent.isParentOf(child));
        assertFalse(parent.isParentOf(parent));
        assertTrue(parent.includes(parent));
        assertFalse(child.includes(parent));
        assertTrue(child.isCompatibleWith(parent));
        assertFalse(parent.isCompatibleWith(gsm("13")));
    }

    @Test
    public void filtersByKeyPrefixAndType() {
        assertTrue(new PredicateFilter(new OuterFilter(), gsm("12")).eval(new FilterItem(gsm("12ab"))));
        assertFalse(new PredicateFilter(new OuterFilter(), gsm("12")).eval(new FilterItem(gsm("13"))));
        TypeEqualityFilter sameType = new TypeEqualityFilter(new CacheFilters(), gsm("12"));
        assertTrue(sameType.eval(new CacheFilter(gsm("99"))));
        assertFalse(sameType.eval(new CacheFilter(CacheFileName.create("12", 3, 100, CacheDataType.AP, false, "p"))));
    }
}
