/*
 * Shared constants: codes named as results, 101 to 119; request codes 200 to 202 plus 9999; three
 * type strings; two origin codes; and three trade-type codes.
 */
package com.wellavan.lightapp.kehu.model;

public class CMConfig {

	public static final int CM_RECPERPAGE = 10;
	/**
	 * These values run without gaps from 101 to 119, and each is distinct, so a new code here
	 * needs an unused number to stay unambiguous.
	 */
	public static final int CM_RESULT_SCREEN_BACK = 101;
	public static final int CM_RESULT_SCREENCHILD_BACK = 102;
	public static final int CM_RESULT_CONTACT_BACK = 103;
	public static final int CM_RESULT_ADDNEWCONTACT_BACK = 104;
	public static final int CM_RESULT_PICKCONTACT_BACK = 105;
	public static final int CM_RESULT_CONTACTDETAILS_BACK = 106;
	public static final int CM_RESULT_CONTACTEDIT_BACK = 107;
	public static final int CM_RESULT_CONTACT_FROM_ADDNEWCONTACT = 108;
	public static final int CM_RESULT_CONTACT_FROM_CONTACTEDTAILS = 109;
	public static final int CM_RESULT_CONTACT_FROM_CONTACT = 110;
	public static final int CM_RESULT_ADDCUSTOMER_INSERTDATABASE_BACK = 111;
	public static final int CM_RESULT_ADDCUSTOMER_FROM_CONTACT = 112;
	public static final int CM_RESULT_CONTACT_PICKCONTACT_BACK = 113;
	public static final int CM_RESULT_CUSTOMERDETAIL_MODIFY_BACK = 114;
	public static final int CM_RESULT_CUSTOMEREDIT_BACK = 115;
	public static final int CM_RESULT_LABELDETAIL_INSERTDATABASE_BACK = 116;	
	public static final int CM_RESULT_SEARCH_MODIFY_BACK = 117;
	public static final int CM_ADDNEWCONTACT_CONTACT_BACK = 118;
	public static final int CM_RESULT_SHAREMANAGER_BACK = 119;
	
	/**
	 * 9999 lies well outside both 101–119 and 200–202, so it cannot equal any other integer code
	 * in this class.
	 */
	public static final int CM_REQUEST_START_FUNCTIONUTIL = 9999;
	public static final int CM_REQUEST_CUSTOMVIEW_SUPERCMPICKER = 200;
	public static final int CM_REQUEST_CUSTOMVIEW_AREAPICKER = 201;
	public static final int CM_REQUEST_CUSTOMVIEW_CAMERA = 202;
	
	public static final String CM_TYPE_SELECT = "offlinecmselect";
	public static final String CM_TYPE_LABEL = "customerlabel";
	public static final String CM_TYPE_MANAGER = "customermanager";
		
	/**
	 * CMContactAdapter branches on these: COMEFROM_ADDCUSTOMER only drops a contact from the
	 * in-memory list, while COMEFROM_CUSTOMERDETAILS first sends a delete request and waits for
	 * the reply.
	 */
	public static final int COMEFROM_ADDCUSTOMER = 0;
	public static final int COMEFROM_CUSTOMERDETAILS = 1;
	
	/**
	 * Trade types start at 1, so 0 matches none of them.
	 */
	public static final int TRADETYPE_CM = 1;
	public static final int TRADETYPE_AGENCY = 2;
	public static final int TRADETYPE_STORE = 3;
	
	
}
