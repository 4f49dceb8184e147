/*
 * Keeps one process-wide set of WidgetItem lists and merges the services installed on the device
 * with the list sent by the server. mWidgets is the combined list, and mInstalled, mUnInstalled
 * and mUpdated are further lists that share many of the same item objects; type codes choose among
 * them. searchInstalledWidget or updateAllWidget load local items from SrvManager, handlerSrvList
 * merges server items, and add compares versions to set each item's setupStatus. Most list changes
 * end in notifyObservers, which tells the registered adapters on the main thread.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;

import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.WidgetItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AppManager {
    /**
     * Private, so getInstance is the only way to reach the shared instance.
     */
    private AppManager() {
    }

    private static AppManager sInstance;
    /**
     * Type codes that pick a list in size, get, add and remove; they are separate from the
     * setupStatus codes (1 not set up, 2 needs update, 3 set up, 4 set up locally, 5 needs sync)
     * that add assigns.
     */
    public static final int INSTALLED_WIDGET = 1;
    public static final int UPDATED_WIDGET = 3;
    public static final int UNINSTALLED_WIDGET = 4;
    public static final int SERVICE_WIDGET = 2;
    public static final String NEED_SYNC = "sync";
    public static final String NEED_UPDATE = "update";
    public static final String UPDATED_TYPE = "updatetype";
    public static final String WIDGET_ITEM_POSITION = "item";
    public static final String WIDGET_ITEM_TYPE = "type";
    public static final int WIDGET_ITEM_ERROR_INDEX = -1;
    /**
     * The combined list: local items plus server items that matched no local item by id.
     */
    private final ArrayList<WidgetItem> mWidgets = new ArrayList<WidgetItem>();
    private final ArrayList<WidgetItem> mInstalled = new ArrayList<WidgetItem>();
    private final ArrayList<WidgetItem> mUnInstalled = new ArrayList<WidgetItem>();
    /**
     * Server items whose version compared different from the installed one, plus items added
     * directly with UPDATED_WIDGET.
     */
    private final ArrayList<WidgetItem> mUpdated = new ArrayList<WidgetItem>();
    /**
     * Last value passed to setSelection; starts at 0.
     */
    public int selectIndex;
    /* registered observers, held weakly */
    private final ArrayList<WeakReference<DataSetObserver>> mObservers =
        new ArrayList<WeakReference<DataSetObserver>>();

    public static AppManager getInstance() {
        // Created on the first call; every later call returns the same object.
        if (sInstance == null) {
            sInstance = new AppManager();
        }

        return sInstance;
    }

    /**
     * Empties only the combined and updated lists; mInstalled and mUnInstalled keep their items.
     */
    public void clear() {
        mWidgets.clear();
        mUpdated.clear();
        notifyObservers();
    }

    public void add(WidgetItem item, int type) {
        // A local item always goes into mInstalled; then the first mWidgets entry with the same
        // id, ignoring case, gets its status set.
        if (type == INSTALLED_WIDGET) {
            mInstalled.add(item);
            int count = mWidgets.size();
            for (int i = 0; i < count; i++) {
                WidgetItem it = mWidgets.get(i);
                if (it.id.equalsIgnoreCase(item.id)) {
                    // A matching entry with no server version exists only locally, so it is marked
                    // 4 and takes the local srvVersion.
                    if (it.serverVersion == null
                            || it.serverVersion.length() == 0) {
                        it.setupStatus = 4;
                        it.srvVersion = item.srvVersion;
                        item.serverVersion = it.serverVersion;
                    } else {
                        // compareVersion(server, local): a positive result marks both items 2, a
                        // negative one 5, and zero marks the entry 3 and copies the versions
                        // across so both items carry both values.
                        int cmp = Utils.compareVersion(it.serverVersion,
                                item.srvVersion);
                        if (cmp > 0) {
                            item.setupStatus = 2;
                            it.setupStatus = 2;
                        } else if (cmp < 0) {
                            item.setupStatus = 5;
                            it.setupStatus = 5;
                        } else {
                            it.setupStatus = 3;
                            it.srvVersion = item.srvVersion;
                            item.serverVersion = it.serverVersion;
                        }
                    }
                    break;
                }
            }
        } else if (type == SERVICE_WIDGET) {
            // A server item that matches an mWidgets entry updates that entry in place and is not
            // added itself; an unmatched one is appended with the status it arrived with.
            boolean isFind = false;
            int count = mWidgets.size();
            for (int i = 0; i < count; i++) {
                WidgetItem it = mWidgets.get(i);
                if (it.id.equalsIgnoreCase(item.id)) {
                    isFind = true;
                    // Values go both ways: the entry gets the server version and size, and the
                    // server item gets the local version and selecticon.
                    it.serverVersion = item.serverVersion;
                    it.appSize = item.appSize;
                    item.srvVersion = it.srvVersion;
                    item.selecticon = it.selecticon;
                    int cmp =
                        Utils.compareVersion(item.serverVersion, it.srvVersion);
                    // Here it is the incoming server item, not the mWidgets entry, that goes into
                    // mUpdated when the versions differ.
                    if (cmp > 0) {
                        item.setupStatus = 2;
                        it.setupStatus = 2;
                        mUpdated.add(item);
                    } else if (cmp < 0) {
                        item.setupStatus = 5;
                        it.setupStatus = 5;
                        mUpdated.add(item);
                    } else {
                        item.setupStatus = 3;
                        it.setupStatus = 3;
                        item.srvVersion = it.srvVersion;
                        item.serverVersion = it.serverVersion;
                    }
                    break;
                }
            }
            if (!isFind) {
                mWidgets.add(item);
            }
        } else if (type == UPDATED_WIDGET) {
            mUpdated.add(item);
        }

        notifyObservers();
    }

    public void remove(WidgetItem item, int type) {
        // Only INSTALLED_WIDGET, SERVICE_WIDGET and UPDATED_WIDGET are handled; any other code
        // removes nothing but still notifies.
        if (type == INSTALLED_WIDGET) {
            if (mInstalled.contains(item)) {
                mInstalled.remove(item);
            }
        } else if (type == SERVICE_WIDGET) {
            if (mWidgets.contains(item)) {
                mWidgets.remove(item);
            }
        } else {
            if (type == UPDATED_WIDGET) {
                if (mUpdated.contains(item)) {
                    mUpdated.remove(item);
                }
            }
        }
        notifyObservers();
    }

    public int size(int type) {

        // Unknown type codes count as 0.
        return (type == INSTALLED_WIDGET) ? mInstalled.size()
            : (type == SERVICE_WIDGET) ? mWidgets.size()
                : (type == UPDATED_WIDGET) ? mUpdated.size()
                    : (type == UNINSTALLED_WIDGET) ? mUnInstalled.size() : 0;
    }

    /**
     * Returns the index of the first item whose id equals wi.id, ignoring case, or
     * WIDGET_ITEM_ERROR_INDEX (-1) when nothing matches; UNINSTALLED_WIDGET is not searched and
     * always gives -1.
     */
    public int get(WidgetItem wi, int type) {
        if (type == INSTALLED_WIDGET) {
            for (int i = 0; i < mInstalled.size(); i++) {
                if (mInstalled.get(i).id.equalsIgnoreCase(wi.id)) {
                    return i;
                }
            }
        } else if (type == SERVICE_WIDGET) {
            for (int i = 0; i < mWidgets.size(); i++) {
                if (mWidgets.get(i).id.equalsIgnoreCase(wi.id)) {
                    return i;
                }
            }
        } else if (type == UPDATED_WIDGET) {
            for (int i = 0; i < mUpdated.size(); i++) {
                if (mUpdated.get(i).id.equalsIgnoreCase(wi.id)) {
                    return i;
                }
            }
        }

        return WIDGET_ITEM_ERROR_INDEX;
    }

    public WidgetItem get(int position, int type) {
        // A position outside 0..size-1 falls back to the list's first item, and an unknown type
        // code gives null.
        return (type == INSTALLED_WIDGET) ? position >= 0
            && position < mInstalled.size() ? mInstalled.get(position) : mInstalled
            .get(0)
            : (type == SERVICE_WIDGET) ? position >= 0
                && position < mWidgets.size() ? mWidgets.get(position) : mWidgets
                .get(0)
                : (type == UPDATED_WIDGET) ? position >= 0
                    && position < mUpdated.size() ? mUpdated.get(position) : mUpdated
                    .get(0) : (type == UNINSTALLED_WIDGET) ? position >= 0
                        && position < mUnInstalled.size() ? mUnInstalled
                        .get(position) : mUnInstalled.get(0) : null;
    }

    public boolean getInstalledItemStatus(int location) {
        // location must be a valid index into mInstalled; the flag is stored on the item itself.
        return mInstalled.get(location).isAppEditPad;
    }

    public void setInstalledItemStatus(int location, boolean isEdit) {
        mInstalled.get(location).isAppEditPad = isEdit;
    }

    public ArrayList<WidgetItem> getInstalledWidgets() {
        // Returns the internal list itself, so changes made through it do not go through
        // notifyObservers.
        return mInstalled;
    }

    public ArrayList<WidgetItem> getAllWidgets() {
        return mWidgets;
    }

    /**
     * Rebuilds the combined list from the installed list alone, using the same item objects, which
     * drops every server-only entry.
     */
    public void initServerWidget() {
        mWidgets.clear();
        final int sc = mInstalled.size();
        for (int i = 0; i < sc; i++) {
            WidgetItem item = mInstalled.get(i);
            mWidgets.add(item);
        }
        notifyObservers();
    }

    /**
     * Each local item becomes one shared object in both mInstalled and mWidgets, so a status set
     * through one list shows in the other.
     */
    public void searchInstalledWidget() {
        mInstalled.clear();
        mWidgets.clear();
        ArrayList<WidgetItem> items = SrvManager.getLocalServiceList();
        final int ic = items.size();
        for (int i = 0; i < ic; i++) {
            WidgetItem item = items.get(i);
            mInstalled.add(item);
            mWidgets.add(item);
        }
        notifyObservers();
    }

    /**
     * Each server item is merged by add(SERVICE_WIDGET), which notifies once per item, before
     * mUnInstalled is rebuilt.
     */
    public void handlerSrvList(ArrayList<WidgetItem> serverServices) {
        int count = serverServices.size();
        for (int i = 0; i < count; i++) {
            WidgetItem item = serverServices.get(i);
            add(item, AppManager.SERVICE_WIDGET);
        }
        if (mUnInstalled != null) {											// 添加未安装应用
			mUnInstalled.clear();
		}
        count = serverServices.size();
        for (int i=0; i<count; i++) {
        	WidgetItem wItem = serverServices.get(i);
			// Matched server items now hold status 2, 3 or 5, so only unmatched ones that arrived
			// with status 1 are collected.
			if (wItem.setupStatus == 1) {
				mUnInstalled.add(wItem);
			}
        }
        notifyObservers();
    }

    /**
     * Recomputes every status from the current local list: all combined entries are reset to 1,
     * each local item is merged with add(INSTALLED_WIDGET), and whatever is still 1 counts as not
     * installed.
     */
    public void updateAllWidget() {
        mInstalled.clear();
        mUnInstalled.clear();
        ArrayList<WidgetItem> items = SrvManager.getLocalServiceList();
        int count = mWidgets.size();
        // The reset has to come first; otherwise an entry whose service is no longer installed
        // would keep its old status and be left out of mUnInstalled.
        for (int i = 0; i < count; i++) {
            mWidgets.get(i).setupStatus = 1;
        }

        count = items.size();
        for (int i = 0; i < count; i++) {
            add(items.get(i), INSTALLED_WIDGET);
        }

        count = mWidgets.size();										// 添加未安装应用
		for (int i=0; i<count; i++) {
			WidgetItem wItem = mWidgets.get(i);
			if (wItem.setupStatus == 1) {
				mUnInstalled.add(wItem);
			}
		}
        notifyObservers();
    }

    /**
     * Only a weak reference is kept, so the caller must hold its observer itself; cleared
     * references are dropped in notifyObservers.
     */
    public void addObserver(DataSetObserver observer) {
        WeakReference<DataSetObserver> obs =
            new WeakReference<DataSetObserver>(observer);
        mObservers.add(obs);
    }

    public void addWidget(String serId, String version, Context context) {
        // Delegates to SrvManager.processSetupScript; this method changes no list itself.
        SrvManager.processSetupScript(serId, version, context, true, null);
    }

    /**
     * Removes the first combined entry with this id that has no server version, that is, one that
     * exists only locally.
     */
    public void removeLocalWidget(String serId, String serVersion) {
        int count = mWidgets.size();
        for (int i = 0; i < count; i++) {
            WidgetItem it = mWidgets.get(i);
            if (it.id.equalsIgnoreCase(serId)
                && (mWidgets.get(i).serverVersion == null || mWidgets.get(i).serverVersion
                    .length() == 0)) {
                mWidgets.remove(i);
                break;
            }
        }
    }

    public boolean removeWidget(String serId, String serVersion, Context context) {
        // Only when no server version is given is the first entry with this id removed from the
        // combined list; the unload script runs in every case and its result is returned.
        if (serVersion == null || serVersion.length() == 0) {
            int count = mWidgets.size();
            for (int i = 0; i < count; i++) {
                WidgetItem it = mWidgets.get(i);
                if (it.id.equalsIgnoreCase(serId)) {
                    mWidgets.remove(i);
                    break;
                }
            }
        }

        boolean res =
            SrvManager.processUnloadScript(serId, serVersion, context, null);

        return res;
    }

    public void resetInstallAppStatus() {
        // Marks every installed item 4 (set up locally) without notifying observers.
        for (int i = mInstalled.size() - 1; i >= 0; i--) {
            WidgetItem wItem = mInstalled.get(i);
            wItem.setupStatus = 4;
        }
    }

    /**
     * Walks backwards so removing a cleared reference does not shift entries still to be visited.
     * The most recently added observers are called first, on the main thread.
     */
    private void notifyObservers() {
        // A call from another thread is posted to the main looper and returns at once, so the
        // observers run later, not before this method returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    notifyObservers();
                }
            });
            return;
        }
        ArrayList<WeakReference<DataSetObserver>> observers = mObservers;
        DataSetObserver obs;
        int count = observers.size();

        for (int i = count - 1; i >= 0; i--) {
            WeakReference<DataSetObserver> weak = observers.get(i);
            obs = weak.get();
            if (obs != null) {
                obs.onChanged();
            } else {
                observers.remove(i);
            }
        }
    }

    public void setSelection(int position) {
        // Observers are notified only when the index actually changes.
        if (selectIndex != position) {
            selectIndex = position;
            notifyObservers();
        }
    }
}
