/*
 * Stores entries in a HashMap with a soft size limit, and clearAll passes each entry to the
 * singleClear hook before emptying the map and discarding it.
 */
package com.welmerex.gaea.client.base.engine.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Map的缓存实现类。
 *
 */
public class HashMapCache implements Cache {

	protected Map cacheMap = new HashMap(0);

	private int limit;

	public HashMapCache(int size) {
		this.limit = size;
	}

	public void put(Object key, Object value) {
		// The check uses <=, so the map can reach limit + 1 entries (limit 2 still accepts a third
		// key); once full, even replacing an existing key is refused.
		if (cacheMap.size() <= limit)
			cacheMap.put(key, value);
	}

	public Object get(Object key) {
		return cacheMap.get(key);
	}

	public void clearAll(Object host) {
		Iterator iterKey = cacheMap.keySet().iterator();
		while (iterKey.hasNext()) {
			Object key = iterKey.next();
			Object value = cacheMap.get(key);
			singleClear(host, key, value);
		}
		cacheMap.clear();
		// clearAll must be the last call, because afterwards every other method dereferences a
		// null map.
		cacheMap = null;
	}

	public void singleClear(Object host, Object key, Object value) {

	}

	public boolean inCache(Object key) {
		if (cacheMap.keySet().contains(key)) {
			return true;
		} else {
			return false;
		}
	}
}
