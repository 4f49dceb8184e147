/*
 * Script host class "XMLDocument" holding an XML tree as a JSDomElementValue root. The constructor
 * starts with an empty element named "root". parseXmlText and parseXmlFile replace rootElement
 * only when DomParser returns a tree, and createElement makes detached elements. Every element
 * wrapper is created through JScript's static context with this object's parent scope, so a
 * JScript must have been built first. jSInit registers the class on a given scope.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.Utils;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

// @doc 封装JS脚本中使用的XMLDOM对象
/**
 * xml解析类定义
 * 
 */
public class XMLDocument extends ScriptableObject {

  private static final long serialVersionUID = 7590378880555048750L;

  public JSDomElementValue rootElement;

  public void jsConstructor() {
    DomElement dom = new DomElement(null);
    dom.name_ = "root";
    rootElement = (JSDomElementValue) JScript.js_context_.newObject(
        this.getParentScope(), "JSDomElementValue", new Object[] {
          dom
        });
  }

  /**
   * Registers XMLDocument on the given scope; a failure is only printed.
   */
  public static void jSInit(Context cx, Scriptable obj) {

    try {
      ScriptableObject.defineClass(obj, XMLDocument.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public JSDomElementValue jsGet_rootElement() {
    return rootElement;
  }

  /**
   * Uses Rhino's static (cx, thisObj, args, funObj) form, so thisObj is the XMLDocument being
   * called and args[0] is converted to text.
   */
  public static boolean jsFunction_parseXmlText(Context cx, Scriptable thisObj,
      Object[] args, Function funObj) {

    String xtext = Context.toString(args[0]);

    // If parsing yields null, rootElement keeps its old value; the method returns true in both
    // cases.
    DomElement de = DomParser.parseXmlText(xtext);
    DomElement root = new DomElement(null);
    root.name_ = "root";
    XMLDocument doc = (XMLDocument) thisObj;
    if (de != null) {
      // The parsed top element gets a new parent named "root", while rootElement wraps the parsed
      // element itself.
      de.pParent_ = root;
      doc.rootElement =
          (JSDomElementValue) JScript.js_context_.newObject(
              thisObj.getParentScope(), "JSDomElementValue", new Object[] {
                de
              });
    }

    return true;
  }

  public static boolean jsFunction_parseXmlFile(Context cx, Scriptable thisObj,
      Object[] args, Function funObj) {

    String path = Context.toString(args[0]);

    // The path is resolved with empty strings and null for the other arguments, unlike
    // responseToFile, which passes the active page's values.
    DomElement de =
        DomParser.parseXmlFile(Utils.getFileFullPath("", path, "", null), null);

    XMLDocument doc = (XMLDocument) thisObj;
    if (de != null) {
      doc.rootElement =
          (JSDomElementValue) JScript.js_context_.newObject(
              thisObj.getParentScope(), "JSDomElementValue", new Object[] {
                de
              });
    }

    return true;
  }

  /**
   * Builds a detached element named by args[0], with no parent, wrapped in a new
   * JSDomElementValue.
   */
  public static JSDomElementValue jsFunction_createElement(Context cx,
      Scriptable thisObj, Object[] args, Function funObj) {

    String name = Context.toString(args[0]);
    DomElement dom = new DomElement(null);
    dom.name_ = name;
    JSDomElementValue value =
        (JSDomElementValue) JScript.js_context_.newObject(
            thisObj.getParentScope(), "JSDomElementValue", new Object[] {
              dom
            });
    return value;
  }

  public JSDomElementValue jsFunction_getElementById(String id) {
    return null;
  }

  public Object jsFunction_getElementsByName(String name) {
    return null;
  }

  public String getClassName() {
    return "XMLDocument";
  }

}
