/*
 * Wraps each cached value with the set of page ids that depend on it. Storing with a page id adds
 * a dependence, get unwraps the value, and cleanCurrentPagedependence removes one page from every
 * entry, evicting any entry left with no pages through the subclass's singleClean hook.
 */
package com.welmerex.gaea.client.base.engine.cache;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 跟随界面存取，当最后一个依赖于其的界面应用时，清除的Cache实现类
 * 
 */
public abstract class PageBasedCache extends HashMapCache {

	public PageBasedCache(int size) {
		super(size);
	}

	/**
	 * If the key already exists, only the page id is added and the new value is ignored.
	 */
	public void put(Object key, Object value, String pageId) {
		if (inCache(key)) {
			PageBasedObject pbo = (PageBasedObject) super.get(key);
			if (pbo != null)
				pbo.addPagedependence(pageId);
		} else {
			PageBasedObject pbo = new PageBasedObject(value, pageId);
			// super.put applies the size limit, so a new key can silently fail to be stored.
			super.put(key, pbo);
		}
	}

	/**
	 * Registers another page on an already cached key and does nothing when the key is absent.
	 */
	public void put(Object key, String pageId) {
		if (inCache(key)) {
			PageBasedObject pbo = (PageBasedObject) super.get(key);
			if (pbo != null)
				pbo.addPagedependence(pageId);
		}
	}

	/**
	 * Values must enter through the page-id overloads, because every stored entry is cast to
	 * PageBasedObject here.
	 */
	public Object get(Object key) {
		if (inCache(key)) {
			PageBasedObject pbo = (PageBasedObject) super.get(key);
			if (pbo != null)
				return pbo.getValue();
			else
				return null;
		} else {
			return null;
		}
	}

	/**
	 * Unlike the inherited clearAll(Object), this keeps the map usable and calls singleClean
	 * instead of singleClear.
	 */
	public void clearAll() {
		Iterator iterKey = cacheMap.keySet().iterator();
		while (iterKey.hasNext()) {
			PageBasedObject pbo = (PageBasedObject) cacheMap.get(iterKey.next());
			if (pbo != null)
				singleClean(pbo.getValue());
			iterKey.remove();
		}
		cacheMap.clear();
	}

	public void cleanCurrentPagedependence(String pageId) {
		Iterator iterKey = cacheMap.keySet().iterator();
		while (iterKey.hasNext()) {
			// Keys must be Strings here or the cast fails.
			String key = (String) iterKey.next();
			PageBasedObject pbo = (PageBasedObject) cacheMap.get(key);
			if (pbo != null) {
				pbo.removePagedependence(pageId);
				// For example, an entry with pages {A, B} survives cleaning A with a count of 1,
				// and is evicted when B is cleaned next.
				if (pbo.getPagedependenceNumber() <= 0) {
					singleClean(pbo.getValue());
					iterKey.remove();
				}
			}
		}
	}

	abstract void singleClean(Object value);

	private static class PageBasedObject {
		private Set<String> pageIds = new HashSet<String>();
		private Object object;

		public PageBasedObject(Object object, String pageID) {
			pageIds.add(pageID);
			this.object = object;
		}

		public Object getValue() {
			return object;
		}

		public void addPagedependence(String pageId) {
			pageIds.add(pageId);
		}

		public int getPagedependenceNumber() {
			return pageIds.size();
		}

		public void removePagedependence(String pageId) {
			pageIds.remove(pageId);
		}

	}

}
