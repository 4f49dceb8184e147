/*
 * Keeps two separate lists of JSON items, a main list and an expand list, each with matching
 * clear, add, insert, set, remove, get and size operations, plus a list of weakly held observers.
 * Changing a list notifies no one; callers must call notifyObservers afterwards so each still-live
 * observer gets onChanged.
 */
package com.welmerex.gaea.client.html.view.listview;

import android.database.DataSetObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class ListDataManager {

	private ArrayList<JSONObject> mItemss = null;
	private ArrayList<JSONObject> mExpandItems = null;
	/**
	 * Held weakly so registering here does not keep an observer alive; dead entries are pruned in
	 * notifyObservers.
	 */
	private ArrayList<WeakReference<DataSetObserver>> mObservers = null;
	
	public ListDataManager() {
		mItemss = new ArrayList<JSONObject>();
		mExpandItems = new ArrayList<JSONObject>();
		mObservers = new ArrayList<WeakReference<DataSetObserver>>();
	}
	
	public void clear() {
		mItemss.clear();
	}
	
	public void clearExpand() {
		mExpandItems.clear();
	}
 	
	public void add(JSONObject item) {
		mItemss.add(item);
	}
	
	public void addExpand(JSONObject item) {
		mExpandItems.add(item);
	}
	
	public void add(JSONObject item, int position) {
		mItemss.add(position, item);
	}
	
	public void addExpand(JSONObject item, int position) {
		mExpandItems.add(position, item);
	}
	
	public void set(JSONObject item, int position) {
		mItemss.set(position, item);
	}
	
	public void setExpand(JSONObject item, int position) {
		mExpandItems.set(position, item);
	}
	
	public void remove(int positon) {
		// Indexes at or past the end are ignored, but a negative index still throws from
		// ArrayList.
		if (positon < mItemss.size()) {
			mItemss.remove(positon);
		}
	}
	
	public void removeExpand(int positon) {
		if (positon < mExpandItems.size()) {
			mExpandItems.remove(positon);
		}
	}
	
	public int size() {  
		return mItemss.size();
	}
	
	public int expandSize() {  
		return mExpandItems.size();
	}
	
	public JSONObject get(int position) {
		// Returns null past the end instead of throwing; e.g. with size 3, position 3 gives null.
		if (position >= mItemss.size())
			return null;
		return mItemss.get(position);
	}
	
	public JSONObject getExpand(int position) {
		if (position >= mExpandItems.size())
			return null;
		return mExpandItems.get(position);
	}
	
	public void addObserver(DataSetObserver observer) {
		WeakReference<DataSetObserver> obs = new WeakReference<DataSetObserver>(observer);
		mObservers.add(obs);
	}
	
	public void notifyObservers() {
		ArrayList<WeakReference<DataSetObserver>> observers = mObservers;
		DataSetObserver obs;
		final int count = observers.size();
		// iterate backwards so cleared references can be removed in place
		for (int i = count-1; i >= 0; --i) {
			final WeakReference<DataSetObserver> weak = observers.get(i);
			obs = weak.get();
			if (obs != null) {
				obs.onChanged();
			}
			else {
				// Removing at i only shifts later entries, which were already visited, so the loop
				// stays correct.
				observers.remove(i);
			}
		}
	}
}
