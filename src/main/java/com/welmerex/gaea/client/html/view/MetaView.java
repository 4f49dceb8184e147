/*
 * Pulls the charset out of a meta element's content attribute while the view is being constructed
 * and, if one is found, stores it on the owning page; the view itself takes no space.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;

public class MetaView extends View {
	
	/** the <i>charset</i> attribute. */
	private String charset_;
	
	// construct
	public MetaView(Element elem) {
		super(elem);
		setPropertiesFromAttributes();
	}
	
	private void setPropertiesFromAttributes() {
		Element e = pElement_;
		
		charset_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CONTENT),"");
		StringBuffer sb=new StringBuffer(20);
		sb.append(charset_);
		// For example, content "text/html; charset=UTF-8; x" yields "UTF-8", taken from after
		// "charset=" up to the next ";" or the end, then trimmed. Nothing is stored when the page
		// is not yet available or the value is empty.
		int index=sb.indexOf("charset=");
		if(index>=0){
			String s;
			index+="charset=".length();
			int pos=sb.indexOf(";", index);
			if(pos<0){
				s=sb.substring(index);
			}else{
				s=sb.substring(index, pos);
			}
			s=s.trim();
			HtmlPage page=this.getPage();
			if(page!=null && s.length()>0){
				page.charset_=s.toString();
			}
		}
	}
	
	public int getPreferredSpan(int axis, Context context) {
		// no matter what the axis, the (null) object's spans are zero
		return 0;
	}
	
}
