/*
 * Checks that LruCache evicts the least recently used entry above 20, and that Mode.values hands
 * back a copy.
 */
package com.melderen.bwf.kgpeesg.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LruCacheTest {
    @Test
    public void keepsTwentyMostRecentlyUsed() {
        LruCache cache = new LruCache();
        for (int i = 0; i < 20; i++) {
            cache.put(i, "v" + i);
        }
        // Reading key 0 makes it the most recently used entry, so putting key 20 evicts key 1
        // instead of key 0.
        cache.get(0);
        cache.put(20, "v20");
        assertEquals(20, cache.size());
        assertTrue(cache.containsKey(0));
        assertFalse(cache.containsKey(1));
    }

    @Test
    public void modeValuesIsACopy() {
        // Writing into the returned array must not change what the next values() call returns.
        Mode.values()[0] = 99;
        assertEquals(Mode.MODE_FIRST, Mode.values()[0]);
    }
}
