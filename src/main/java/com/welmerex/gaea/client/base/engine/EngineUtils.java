/*
 * Reads and writes bean-style properties by reflection, turning a property name into a "get" or
 * "set" method name and invoking that public method. The cache helpers build on this: each fetches
 * a Cache-typed property by name, then forwards get, put, the membership test or clearAll to it. A
 * failed getter prints its stack trace and yields null, which the helpers treat as "no cache". A
 * failed setter is ignored silently. Other helpers evaluate a script held in a string property
 * with a given JScript engine, and fetch the active page from the window-manager module.
 */
package com.welmerex.gaea.client.base.engine;

import java.lang.reflect.Method;

import com.welmerex.gaea.client.base.engine.app.AppResponder;
import com.welmerex.gaea.client.base.engine.cache.Cache;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JScript;

public class EngineUtils {

    /**
     * Each name goes through getPropertyValue, so a missing getter or a null property is simply
     * skipped. An IllegalArgumentException for one name is printed, and the loop moves on to the
     * next name.
     */
    public static void clearAllCache(Object obj, String[] cacheNames)
    {
        for (String cacheName : cacheNames)
        {
            try
            {
                Cache cache = (Cache) getPropertyValue(obj, cacheName);
                if (cache != null)
                    cache.clearAll(obj);
            }
            catch (java.lang.IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 运行配置项中JS程序
     */
    public static void CallJavaScriptParam(JScript jsEnginer, Object obj,
            String propertyName)
    {
        // Nothing is evaluated when the property is missing, null or empty.
        String js_str = (String) getPropertyValue(obj, propertyName);
        if ((js_str != null) && (js_str.length() > 0))
        {
            // Rhino evaluateString runs the script in the engine's global scope. The property name
            // is the source name and 1 is the starting line for error reports, with no security
            // domain.
            jsEnginer.getContext().evaluateString(jsEnginer.getGlobalObj(), js_str, propertyName, 1,
                    null);
        }
    }

    public static Object getPropertyValue(Object obj, String propertyName)
    {
        // Example: "appResponder" becomes "getAppResponder". The name must be non-empty, because
        // charAt(0) runs outside the try block.
        String methodName = "get"
                + Character.toUpperCase(propertyName.charAt(0))
                + propertyName.substring(1);
        Object result;
        try
        {
            // getMethod finds only public no-argument methods, including inherited ones. Any
            // failure becomes null, so a caller cannot tell a missing getter from a getter that
            // returned null.
            result = obj.getClass().getMethod(methodName).invoke(obj);
        } catch (Exception e)
        {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
    
    public static void setPropertyValue(Object obj, String propertyName, Object value)
    {
        // Example: "pageAdapter" becomes "setPageAdapter".
        String methodName = "set"
            + Character.toUpperCase(propertyName.charAt(0))
            + propertyName.substring(1);
        try
        {
            // 查找单参数的setter方法
            for (Method method : obj.getClass().getMethods())
            {
                if (method.getName().equals(methodName)
                        && method.getParameterTypes().length == 1)
                {
                    method.invoke(obj, value);
                    break;
                }
            }
        } catch (Exception e)
        {
            // 设置失败时忽略
        }
    }
    
    /**
     * A null module or a null active window here throws NullPointerException.
     */
    public static HtmlPage getActivePage()
    {
        WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
                .getModule(Module.MODULE_WINMANAGER);
        Window win = wmm.getActiveWindow();
        return win.getActivePage();
    }

    public static AppResponder getCurrentAppResponder(Object obj)
    {
        return (AppResponder)getPropertyValue(obj, "appResponder");
    }

    public static HtmlPageViewAdapter getPageAdapter(Object obj)
    {
        return (HtmlPageViewAdapter)getPropertyValue(obj, "pageAdapter");
    }
    
    /**
     * Returns null both when the cache property is missing and when the cache returns null for the
     * tag.
     */
    public static Object getCacheValue(Object obj, String name, String tag)
    {
        Cache cache = (Cache) getPropertyValue(obj, name);
        return cache != null ? cache.get(tag) : null;
    }
    
    public static void putCacheValue(Object obj, String name, String tag, Object value)
    {
        Cache cache = (Cache) getPropertyValue(obj, name);
        if (cache != null) cache.put(tag, value);
    }
    
    /**
     * Returns false when the cache property is missing or null.
     */
    @SuppressWarnings("rawtypes")
    public static boolean inCache(Object obj, String name, String tag)
    {
        boolean res = false;
        Cache cache = (Cache) getPropertyValue(obj, name);
        if (cache != null)
            res = cache.inCache(tag);
        return res;
    }
    
    
}
