/*
 * Gives page scripts a persistent key-value store as the cache object, backed by a table opened
 * through CacheDataBase. Keys are scoped by the action of the page's first form. setCache deletes
 * any row for action+key and inserts the new value, and getCache selects by that same composite
 * key. The database handle is static, so every instance shares it, and the first setValue call
 * creates it.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.db.CacheDataBase;

import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSCacheValue extends JSCtrlValue {

    private static final long serialVersionUID = -3534683584478246201L;
    /**
     * This shared handle stays null until the first setValue, so getCache and setCache need that
     * call first.
     */
    private static CacheDataBase cache_;
    private static String CACHE_DB_NAME = "cacheData.db";
    private static String CACHE_TABLE_NAME = "cacheData";
    private static String CACHE_TABLE_UID = "uid";
    private static String CACHE_TABLE_KEY = "url";
    private static String CACHE_TABLE_VALUE = "value";

    public void jsConstructor() {
    }

    public void setValue(HtmlPage window){
        this.window_ = window;
        if(cache_ == null){
            cache_ = new CacheDataBase();
            // The table has an autoincrement uid plus url and value columns, each nvarchar(32).
            // This statement is passed to open together with the database name.
            String data_Sql = String.format("create table %s( %s integer primary key autoincrement, %s nvarchar(32), %s nvarchar(32) )",CACHE_TABLE_NAME,CACHE_TABLE_UID,CACHE_TABLE_KEY,CACHE_TABLE_VALUE);
            cache_.open(CACHE_DB_NAME, data_Sql);
        }
    }

    public static String jsFunction_getCache(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
        // Context.toString converts any script value; for example, the number 5 becomes "5".
        String key = Context.toString(args[0]);
        String val = "";
        // A blank or whitespace-only key returns "" without querying.
        if (null != key && !"".equals(key.trim())) {
            JSCacheValue cache = (JSCacheValue) thisObj;
            HtmlPage page = cache.getWindow();
            // The prefix is the action of the first form. With no form or no action the prefix is
            // "" and the key is used alone. For example, action "save.do" with key "name" looks up
            // "save.doname".
            ArrayList<View> al = page.getElmentsByTagName("form");
            String _action = null;
            if (null != al) {
                int alSize = al.size();
                if (alSize > 0) {
                    FormView formView = (FormView) al.get(0);
                    _action = formView.getAction();
                }
            }
            if (null == _action) {
                _action = "";
            }
            // 单引号转义，防止拼接的SQL被篡改
            String sql = String.format("select %s from %s where %s='%s%s'", CACHE_TABLE_VALUE, CACHE_TABLE_NAME, CACHE_TABLE_KEY,
                    _action.replace("'", "''"), key.replace("'", "''"));
            val = cache.getCache().executeQuery(sql);
        }
        return val;
    }

    public static void jsFunction_setCache(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
        // There is no blank-key check here, unlike getCache, so an empty key is stored under the
        // bare action.
        String key = Context.toString(args[0]);
        String value = Context.toString(args[1]);
        JSCacheValue cache = (JSCacheValue) thisObj;
        HtmlPage page = cache.getWindow();
        ArrayList<View> al = page.getElmentsByTagName("form");
        String _action = null;
        if (null != al) {
            int alSize = al.size();
            if (alSize > 0) {
                FormView formView = (FormView) al.get(0);
                _action = formView.getAction();
            }
        }
        if (null == _action) {
            _action = "";
        }

        // Builds the same composite key as getCache, so a later get finds this value.
        String[] bindObject = { _action + key };
        // Deleting and then inserting keeps a single row per composite key. The values travel as
        // bound parameters.
        String sql = "delete from " + CACHE_TABLE_NAME + " where " + CACHE_TABLE_KEY + "=?";
        cache.getCache().executeUpdate(sql, bindObject);

        String[] bindObject1 = { _action + key, value };
        sql = "insert into " + CACHE_TABLE_NAME + "(" + CACHE_TABLE_KEY + ", " + CACHE_TABLE_VALUE + ") values (?,?)";
        cache.getCache().executeUpdate(sql, bindObject1);

    }

    public String getClassName() {
        return "JSCacheValue";
    }

    public String jsGet_objName() {
        return "cache";
    }

    public CacheDataBase getCache() {
        return cache_;
    }

    public String toString() {
        return "[Object cache]";
    }

    public void release() {
        super.release();
    }
}
