/*
 * Defines the key-value cache contract that HashMapCache implements, including a per-entry hook,
 * singleClear, which clearAll can run on each entry.
 */
package com.welmerex.gaea.client.base.engine.cache;

public interface Cache {
    	/**
    	 * 以key为索引，把value放到cache中
    	 * @param key
    	 * @param value
    	 */
    	public void put(Object key, Object value);
    	
    	/**
    	 * 以key为索引，获取cache中的cache数据项
    	 * @param key
    	 * @return
    	 */
    	public Object get(Object key);
    	
    	/**
    	 * 清空cache中的所有数据，并把cache置为NULL
    	 */
    	public void clearAll(Object host);
    	
    	/**
    	 * Per-entry cleanup hook, given the same host object that was passed to clearAll.
    	 */
    	public void singleClear(Object host, Object key, Object value);
    	
    	/**
    	 * Reports whether the key is present, even when its stored value is null.
    	 */
    	public boolean inCache(Object key);
    }
