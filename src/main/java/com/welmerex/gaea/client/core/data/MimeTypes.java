/*
 * Null-safe MIME checks: the image test matches only png or gif, ignoring case, while the other
 * two tests match case-sensitive prefixes.
 */
package com.welmerex.gaea.client.core.data;

public class MimeTypes {
	           
    public static boolean IsImageType(String mt) {
		return (mt == null ? false : 
                (mt.equalsIgnoreCase("image/png") || mt.equalsIgnoreCase("image/gif")));
	}
	
    /**
     * Unlike IsImageType, this is an instance method, so it needs a MimeTypes object.
     */
    public boolean IsUixmlType(String mt) {
    	return (mt == null ? false : mt.startsWith("text/uixml"));
    }
    
    public boolean IsReflashType(String mt) {
    	return (mt == null ? false : mt.startsWith("reflash"));
    }
	          
}
