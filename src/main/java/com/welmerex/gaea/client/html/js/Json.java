/*
 * Wraps an org.json JSONObject as the script-visible "Json" host object. Scripts call parse to
 * replace the wrapped object, put, get and has to work with keys, and getchildObject to wrap a
 * nested object in a new Json created through JScript's static context and global, so a JScript
 * must exist first. toString serialises through unwrap, which flattens nested Json wrappers and
 * turns strings that hold JSON objects or arrays back into structure.
 */
package com.welmerex.gaea.client.html.js;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.ScriptableObject;

/**
 * json解析类定义
 * 
 * 
 */
public class Json extends ScriptableObject {

  private static final long serialVersionUID = 7605811341100817561L;

  /**
   * Created empty by jsConstructor and replaced by parse or setJson.
   */
  private JSONObject json;

  public void jsConstructor() {
    json = new JSONObject();
  }

  public void setJson(JSONObject jsObject) {
    json = jsObject;
  }

  /**
   * json解析函数定义
   * 
   * @param str
   */
  public boolean jsFunction_parse(String str) {
    // On invalid text this returns false and keeps the previous object, because json is assigned
    // only after the constructor succeeds.
    boolean bRet = true;
    try {
      json = new JSONObject(str);
    } catch (JSONException e) {
      e.printStackTrace();
      bRet = false;
    }

    return bRet;
  }

  public Object jsFunction_getchildObject(String name) {
    Json child = null;
    Object obj = null;
    try {
      // A missing key or a non-object value makes getJSONObject throw; the catch then returns null
      // in place of the child.
      child =
          (Json) JScript.js_context_.newObject(JScript.js_global, "Json",
              new Object[] {});

      obj = json.getJSONObject(name);
      if (obj == null)
        return null;
      child.setJson((JSONObject) obj);
    } catch (JSONException e) {
      child = null;
      e.printStackTrace();
    }
    return child;
  }

  public void jsFunction_put(String name, Object obj) {
    try {
      // A JSONException is only printed and the object is left as it was.
      json.put(name, obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public Object jsFunction_get(String name) {
    Object obj = null;
    try {
      // A missing key makes get throw; this returns null instead.
      obj = json.get(name);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return obj;
  }

  public boolean jsFunction_has(String name) {
    return json.has(name);
  }

  @Override
  public String getClassName() {
    return "Json";
  }

  public String jsFunction_toString() {
    // unwrap builds a new copy, so the wrapped object is not changed; if that fails the plain
    // toString is returned.
    try {
      // org.json escapes "/" with a backslash; it is written plain.
      return unwrap(json).toString().replace("\\/", "/");
    } catch (JSONException e) {
      e.printStackTrace();
      return json.toString();
    }
  }

  /**
   * Recursively copies objects and arrays and expands strings that look like JSON. Example:
   * {"a":"[1,2]"} becomes {"a":[1,2]}. A string wrapped in braces or brackets that fails to parse
   * stays a string, and other values are returned as they are.
   */
  private static Object unwrap(Object value) throws JSONException {
    if (value instanceof Json)
      return unwrap(((Json) value).json);
    if (value instanceof JSONObject) {
      JSONObject src = (JSONObject) value;
      JSONObject out = new JSONObject();
      Iterator<?> keys = src.keys();
      while (keys.hasNext()) {
        String key = (String) keys.next();
        out.put(key, unwrap(src.get(key)));
      }
      return out;
    }
    if (value instanceof JSONArray) {
      JSONArray src = (JSONArray) value;
      JSONArray out = new JSONArray();
      for (int i = 0; i < src.length(); i++)
        out.put(unwrap(src.get(i)));
      return out;
    }
    if (value instanceof String) {
      String s = ((String) value).trim();
      try {
        if (s.startsWith("{") && s.endsWith("}"))
          return unwrap(new JSONObject(s));
        if (s.startsWith("[") && s.endsWith("]"))
          return unwrap(new JSONArray(s));
      } catch (JSONException e) {
        return value;
      }
    }
    return value;
  }

  @Override
  public String toString() {
    return jsFunction_toString();
  }
}
