/*
 * Holds one node of a simple XML tree: a name, an attribute map, text, and an ordered child list
 * whose entries link back to their parent. Lookups and edits act on this node only, while toXml
 * and release walk the whole subtree recursively. As a Rhino ScriptableObject the node can be
 * passed to scripts under the class name DomElement. After release the node's list and map are
 * null, so it must not be used again.
 */
package com.welmerex.gaea.client.os.xml;

import com.welmerex.gaea.client.html.parser.Attribute;
import com.welmerex.gaea.client.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.ScriptableObject;

public class DomElement extends ScriptableObject{
	private static final long serialVersionUID = 1314658981390245983L;
	public String name_;
    public HashMap<String, String> attributes_;
    public DomElement pParent_;
    public ArrayList<DomElement> childElements_;
    public String text_;

    /**
     * Children start empty, and the name and text stay null until they are set.
     */
    public DomElement(DomElement pParent) {
        pParent_ = pParent;
        childElements_ = new ArrayList<DomElement>(0);
        attributes_ = new HashMap<String, String>();
    }

    // 下面是供外面使用的接口
    public ArrayList<DomElement> selectChildNodes (String name) {
        // Names are compared exactly and in child order, and every child must have a non-null name
        // or equals throws a NullPointerException.
        ArrayList<DomElement> result = new ArrayList<DomElement>(0);
        DomElement ele;
        int i;
        int cnt = childElements_.size();
        for (i=0; i<cnt; i++) {
            ele = childElements_.get(i);
            if (ele.name_.equals(name)) {
                result.add(ele);
            }
        }
        return result;
    }
    
    /**
     * Returns the first match in child order, or null when no child has that name.
     */
    public DomElement selectChildNode (String name) {
        DomElement ele;
        int i;
        int cnt = childElements_.size();
        for (i=0; i<cnt; i++) {
            ele = childElements_.get(i);
            if (ele.name_.equals(name)) {
                return ele;
            }
        }
        return null;
    }
    
    public String getAttribute(String name) {
        String str = attributes_.get(name);
        // A missing attribute and one stored with a null value both read as an empty string.
        if (str == null) {
            str = "";
        }
        return str;
    }
    
    public void setAttribute(String name, String value) {
    	attributes_.put(name, value);        
    }

    public void removeAttribute(String name) {
        attributes_.remove(name);
    }

    public void appendChild(DomElement childDom) {
        // The parent link is reset here, but removeChild does not clear it on the removed node.
        childDom.pParent_ = this;
        childElements_.add(childDom);
    }
    
    public boolean removeChild(DomElement removeChild) {
        return childElements_.remove(removeChild);
    }

    // 得到类文本
    public String toXml() {
        // Example: name "a", attribute x=1, text "t", no children gives <a x="1" >t</a> and a
        // newline. The space after the name is written even with no attributes. Attribute order
        // follows HashMap iteration and can vary. Attribute values are escaped; text is appended as stored.
        StringBuffer sb = new StringBuffer();
        sb.append("<").append(name_).append(" ");
        Object[] set = attributes_.keySet().toArray();
        int i;
        String key;
        int sz = set.length;
        for (i=0; i<sz; i++) {
            key = (String)set[i];
            String value = attributes_.get(key);
            sb.append(key).append("=\"").append(escapeAttr(value)).append("\" ");
        }
        sb.append(">");
        if (text_ != null) {
            sb.append(text_);
        }
        int cnt = childElements_.size();
        // Example: element p with one childless child c writes <p >, a newline, <c ></c>, a
        // newline, then </p>. The element's own text stays on the start tag's line.
        if (cnt != 0) {
            sb.append("\n");
        }
        for (i=0; i<cnt; i++) {
            DomElement ele = childElements_.get(i);
            sb.append(ele.toXml());
        }
        sb.append("</").append(name_).append(">\n");
        return sb.toString();
    }

    private static String escapeAttr(String s) {
        if (s == null) {
            return null;
        }
        // The ampersand is replaced first so the entities added for < and the quote are not
        // escaped again; a&"b becomes a&amp;&quot;b.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    // 将类写入到指定的文件
    public boolean toXmlFile(String filepath) {
        String saveContent = toXml();
        return FileUtil.writeTxtFile(filepath, saveContent);
    }
    
    /**
     * 设置文本
     *
     */
    public void setText(String piontor){
    	text_=piontor;
    }
    
    // 将属性列表转换成hashmap
    public void AttributeListToHashMap(ArrayList<Attribute> lst, HashMap<String, String> map)
    {
        Attribute ele;
        int size = lst.size();
        for (int i=0; i<size; i++) {
            ele = lst.get(i);
            // A later attribute with a repeated name overwrites an earlier one, and only the given
            // map changes, not this element.
            map.put(ele.name_, ele.value_);
        }
    }
    
    public String getText(){
    	return (text_==null) ? "" : text_;
    }
    
    public String getName(){
    	return (name_==null? "" : name_);
    }
    
    public void setName(String name){
    	name_ = name;
    }

	@Override
	public String getClassName() {
		return "DomElement";
	}
	
	/**
	 * Releases the children depth first and then drops this node's list and map, so any later call
	 * that reads them throws a NullPointerException.
	 */
	public void release(){
		DomElement de = null;
		int sz = childElements_.size();
		for(int i=0; i<sz; i++){
			de = childElements_.get(i);
			de.release();
		}
		childElements_.clear();
		childElements_ = null;
		attributes_.clear();
		attributes_ = null;
		text_ = null;
	}
}
