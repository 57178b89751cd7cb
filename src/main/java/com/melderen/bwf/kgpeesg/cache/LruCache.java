/*
 * A map capped at 20 entries that evicts the least recently accessed entry once an insert makes
 * the size exceed 20.
 */
package com.melderen.bwf.kgpeesg.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruCache extends LinkedHashMap {
    private int maxEntries = 20;
    public LruCache() {
        // True selects access order, so reads also refresh an entry.
        super(16, 0.75f, true);
    }
    @Override
    public boolean removeEldestEntry(Map.Entry eldest) {
        return size() > maxEntries;
    }
    private static final long serialVersionUID = 1L;
}
