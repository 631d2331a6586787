/*
 * Keeps Identifiable objects in a map keyed by their getId() value; null values are skipped, and
 * an object whose id is already present replaces the earlier one.
 */
package com.jalralor.snacks.manager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class EntityCache<V extends Identifiable> {

    private Map<Object, V> mCacheMap = new HashMap<Object, V>();

    public void add(V value) {
        if (value != null) {
            mCacheMap.put(value.getId(), value);
        }
    }

    public void addAll(Collection<V> values) {
        for (V value : values) {
            add(value);
        }
    }

    public V get(Object key) {
        return mCacheMap.get(key);
    }

}
