/*
 * Routes events to modules held in a list by a lazily created singleton. init must run first: it
 * registers the window, data, logic and HTTP modules in that order, so each module's ID is its
 * list index, then posts one init event to each. postEvent and sendEvent find a module by that
 * index and return false when none exists. exit hands one exit event to every registered module.
 */
package com.welmerex.gaea.client.core.event;

import android.content.Context;

import com.welmerex.gaea.client.core.conn.HttpConnectModule;
import com.welmerex.gaea.client.core.data.DataManagerModule;
import com.welmerex.gaea.client.core.logic.LogicManagerModule;
import com.welmerex.gaea.client.core.view.WinManagerModule;

import java.util.ArrayList;

public class EventManager
{
    public static EventManager eManagerInstance;
    private final ArrayList<Module> mModules = new ArrayList<Module>(4);
    
    public static final EventManager getInstance()
    {
        if (eManagerInstance == null)
        {
            eManagerInstance = new EventManager();
        }
        return eManagerInstance;
    }
    
    /**
     * IDs outside the list, including any ID used before init, give null instead of throwing.
     */
    public Module getModule(short moduleID) {
        Module result = null;
        if (moduleID >= 0 && moduleID < mModules.size()) {
            result = mModules.get(moduleID);
        }
        return result;
    }
    
    public boolean postEvent(int id, EventObj pEvent, Context context)
    {
        if (getModule((short)id) == null)
        {
            return false;
        }
        return getModule((short)id).handleEvent(pEvent, context);
    }
    
    /**
     * Works like postEvent but takes a short ID, so no narrowing cast is needed.
     */
    public boolean sendEvent(short id, EventObj pEvent, Context context)
    {
        if (getModule(id) == null)
        {
            return false;
        }
        return getModule(id).handleEvent(pEvent, context);
    }
    
    public void init(Context context)
    {
        // This order fixes the IDs: window 0, data 1, logic 2, HTTP 3.
        mModules.add(new WinManagerModule());
        mModules.add(new DataManagerModule());
        mModules.add(new LogicManagerModule());
        mModules.add(new HttpConnectModule());
        int modulesSize = mModules.size();
        // The same InitEvent instance is passed to each module in turn.
        InitEvent msg = new InitEvent();
        for (int i = 0; i < modulesSize; i++)
        {
            postEvent(i, msg, context);
        }
    }
    
    public void exit(Context context)
    {
        int modulesSize = mModules.size();
        // Calls each module directly rather than through postEvent; before init the list is empty
        // and nothing is sent.
        EventObj msg = new EventObj(EventObj.MEVENT_EXIT);
        for (int i = 0; i < modulesSize; i++)
        {
            this.mModules.get(i).handleEvent(msg, context);
        }
    }
}
