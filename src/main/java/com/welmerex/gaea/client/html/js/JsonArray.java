package com.welmerex.gaea.client.html.js;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.ScriptableObject;

/**
 * json数组解析类定义, the array counterpart of Json (script class "JsonArray").
 */
public class JsonArray extends ScriptableObject {

  private static final long serialVersionUID = 4117237036207710452L;

  private JSONArray jsonArray;

  public void jsConstructor() {
    jsonArray = new JSONArray();
  }

  /**
   * json数组解析函数定义
   * 
   * @param str
   */
  public boolean jsFunction_parse(String str) {
    boolean bRet = true;
    try {
      jsonArray = new JSONArray(str);
    } catch (JSONException e) {
      e.printStackTrace();
      bRet = false;
    }
    return bRet;
  }

  public int jsFunction_length() {
    return jsonArray.length();
  }

  /** The element at index; an object comes back as a Json, an array as a JsonArray. */
  public Object jsFunction_get(int index) {
    Object obj = null;
    try {
      obj = jsonArray.get(index);
      if (obj instanceof JSONObject) {
        Json child = (Json) JScript.js_context_.newObject(JScript.js_global, "Json",
            new Object[] {});
        child.setJson((JSONObject) obj);
        obj = child;
      } else if (obj instanceof JSONArray) {
        JsonArray child = (JsonArray) JScript.js_context_.newObject(JScript.js_global,
            "JsonArray", new Object[] {});
        child.jsonArray = (JSONArray) obj;
        obj = child;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return obj;
  }

  public void jsFunction_put(Object obj) {
    if (obj instanceof Json) {
      try {
        obj = new JSONObject(obj.toString());
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if (obj instanceof JsonArray) {
      obj = ((JsonArray) obj).jsonArray;
    }
    jsonArray.put(obj);
  }

  @Override
  public String getClassName() {
    return "JsonArray";
  }

  public String jsFunction_toString() {
    return jsonArray.toString();
  }

  @Override
  public String toString() {
    return jsonArray.toString();
  }
}
