/*
 * Singleton that keeps two WidgetItem lists, type 1 (MENU_NEW) and type 2 (GALLERY_APP), and tells
 * weakly held DataSetObservers after changes. add inserts unique ids at the front, and
 * addNewAppList moves a widget to the front of the gallery. searchInstalledWidget refills menuNew
 * from SrvManager's local service list, and comparsionList drops menuNew entries whose id is also
 * in the gallery.
 */
package com.welmerex.gaea.client.manager;

import android.database.DataSetObserver;

import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.view.WidgetItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 服务切换服务管理类
 * 
 */

public class SwitchAppManager {
	
	private static final SwitchAppManager switchAppManager = new SwitchAppManager();
	/**
	 * Weak references do not keep observers alive; entries whose observer has been collected are
	 * pruned in notifyObservers.
	 */
	private ArrayList<WeakReference<DataSetObserver>> mObservers= new ArrayList<WeakReference<DataSetObserver>>(); 
	public final static int MENU_NEW = 1; 
	public final static int GALLERY_APP = 2; 
	
	private ArrayList<WidgetItem> menuNew = new ArrayList<WidgetItem>(0);
	private ArrayList<WidgetItem> galleryApp = new ArrayList<WidgetItem>(0);
	private SwitchAppManager(){
		
	}
	public static final SwitchAppManager getInstance(){
		return switchAppManager;
	}
	/**
	 * Any type other than 1, not just 2, reads galleryApp, in both getCount and getItem.
	 */
	public int getCount(int type){
		return 1==type?menuNew.size():galleryApp.size();
	}
	public WidgetItem getItem(int location,int type){
		return type==1?menuNew.get(location):galleryApp.get(location);
	}
	/**
	 * Returns the live list, so outside edits bypass observer notification.
	 */
	public ArrayList<WidgetItem> getGalleryApp() {
		return this.galleryApp;
	}
	/**
	 * Duplicates by id are ignored, yet observers are still notified, even for an unknown type.
	 */
	public void add(int type,WidgetItem widget){
		if(type==1){
			if(menuNew.size()==0){
				menuNew.add(widget);
				notifyObservers();
				return;
			}
			boolean isExist = false;
			for(int i=menuNew.size()-1;i>=0;i--){
				if(menuNew.get(i).id.equals(widget.id)){
					isExist=true;
					break;
				}
			}
			if(isExist==false){
				menuNew.add(0,widget);
			}
		}else if(type==2){
			if(galleryApp.size()==0){
				galleryApp.add(widget);
				notifyObservers();
				return;
			}
			boolean isExist = false;
			for(int i=galleryApp.size()-1;i>=0;i--){
				if(galleryApp.get(i).id.equals(widget.id)){
					isExist=true;
					break;
				}
			}
			if(isExist==false){
				galleryApp.add(0,widget);
			}
		}
		
		notifyObservers();
	}

	
	/**
	 * Removal uses WidgetItem equality, not id, and notifies even when nothing was removed.
	 */
	public void remove(int type,WidgetItem widget){
		if(type==1){
			menuNew.remove(widget);
		}else if(type==2){
			galleryApp.remove(widget);
		}
		notifyObservers();
	}
	/**
	 * 对比服务是否在使用或是最新服务
	 */
	public void comparsionList(){
		
		for(int i=0;i<galleryApp.size();i++){
			for(int j=0;j<menuNew.size();j++){
				if(galleryApp.get(i).id!=null&&menuNew.get(j).id!=null&&galleryApp.get(i).id.equals(menuNew.get(j).id)){
					menuNew.remove(j);
					notifyObservers();
				}
			}
			
		}
		
		
	}
	/**
	 * 更新新接口返回的最新应用列表
	 */
	public void addNewAppList(int type,WidgetItem widget){
		
		// Drops gallery entries with the widget's id, then puts the widget first, so it ends up at
		// index 0.
		for(int i=0;i<galleryApp.size();i++){
			if(galleryApp.get(i).id.equals(widget.id)){
				galleryApp.remove(galleryApp.get(i));
				notifyObservers();
			}
		}
		
		galleryApp.add(0, widget);
		notifyObservers();
	}
	
	public void addObserver(DataSetObserver observer){
		WeakReference<DataSetObserver> obs = new WeakReference<DataSetObserver>(observer);
		mObservers.add(obs);
	}
	
	public void notifyObservers(){
		ArrayList<WeakReference<DataSetObserver>> observers = mObservers;
		int count = observers.size();
		// Walking backwards lets remove(i) drop dead references without shifting entries not yet
		// visited.
		for(int i=count-1;i>=0;i--){
			WeakReference<DataSetObserver> weak=observers.get(i);
			DataSetObserver obs=weak.get();
			if(obs!=null){
				obs.onChanged();
			}else{
				observers.remove(i);
			}
		}
	}
	public void searchInstalledWidget(){
		// Replaces menuNew entirely with the current local service list.
		menuNew.clear();
		ArrayList<WidgetItem> items = SrvManager.getLocalServiceList();
		int count = items.size();
		for(int i=0; i<count; i++){
			menuNew.add(items.get(i));
		}
		notifyObservers();
	}
}
