/*
 * Reads and changes APN settings through the telephony carriers content provider. getApnName takes
 * the current mobile APN from the active network's extra info, and uses getPreferredApnName
 * instead when that name starts with "#777". selectApnInfo and createApnList turn carrier rows
 * into ApnInfo objects, getAPNId picks a row id by APN name, and restorePreferredApn writes an id
 * to the preferred-APN URI. settingApn deletes rows named "vpdn99" and then calls InsertVPDN,
 * which adds a new row, keeps its id in PreferVpnId and makes it the CDMA preferred APN. oldId is
 * shared static state that restoreAPN reads and clears.
 */
package com.welmerex.gaea.client.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class ApnUtil {

    private static final String APN = "apn";
    private static final String TYPE = "type";
    private static final String ID = "_id";
    
    /**
     * Carriers table of the telephony provider; the queries and deletes in this class use this
     * path or a child of it.
     */
    static final Uri CONTENT_URI = Uri.parse("content://telephony/carriers");
    
    /**
     * Preferred-APN row: getPreferredApnName and getPreferVpnId query it, and restorePreferredApn
     * writes to it.
     */
    static final Uri PREFERRED_APN_URI = Uri
            .parse("content://telephony/carriers/preferapn");

    /**
     * Id of the APN that was preferred before a switch; restoreAPN writes it back only when it is
     * above 0, then resets it to 0 so a second call does nothing.
     */
    private static long oldId = 0;
    
    /**
     * Key under which an APN row id is written to the preferred-APN URIs.
     */
    private static final String PREFER_APN_ID_KEY = "apn_id";
    
    static final String CDMA_APN_ID = "apn_id";
    static final String GSM_APN_ID = "apn2_id";
    
    /**
     * Resolves to the same path as PREFERRED_APN_URI; InsertVPDN updates this one to make its new
     * row preferred.
     */
    static final Uri CDMA_PREFERAPN_APN_URI = Uri.withAppendedPath(
            CONTENT_URI, "preferapn");
    static final Uri GSM_PREFERAPN_APN_URI = Uri.withAppendedPath(CONTENT_URI,
            "preferapn2");
    
    
    private static boolean restore = false;
    
    /**
     * Row id of the last row added by InsertVPDN, or -1 until InsertVPDN has run.
     */
    public static long PreferVpnId=-1;
    public static long PreferId=-2;
    
    /**
     * Lower-case APN names; getAPNId compares them ignoring case and getAPNName matches them as
     * prefixes.
     */
    public static class APNNet{
    	public static String CMWAP = "cmwap";
		public static String CMNET = "cmnet";
		public static String CTWAP = "ctwap";
		public static String CTNET = "ctnet";
		public static String G3WAP = "3gwap";
		public static String G3NET = "3gnet";
		public static String UNIWAP = "uniwap";
		public static String UNINET = "uninet";
    }
    /**
     * Returns the lower-cased APN of the active mobile network. It returns null on Wi-Fi, when
     * there is no active network, or when the extra info has no colon after its first character;
     * for example, extra info "CMNET:x" gives "cmnet".
     */
    public static String getApnName(Context c) {
        String apnName = null;
        ConnectivityManager mConn = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = mConn.getActiveNetworkInfo();
        if (ni!=null && ni.getType() != ConnectivityManager.TYPE_WIFI) {
            String s = ni.getExtraInfo();
            if (s != null) {
                int i = s.indexOf(":");
                // Requiring i > 0 also rejects a leading colon, which would give an empty name.
                if (i > 0) {
                    apnName = s.substring(0, i);
                }
            }
        } else {
            return null;
        }

        // A "#777" name is replaced by what getPreferredApnName reports, which is "ctwap" or null.
        if ((apnName != null) && (apnName.startsWith("#777"))) {
            apnName = getPreferredApnName(c);
        }

        if (apnName != null) {
            apnName = apnName.toLowerCase();
        }
  
        return apnName;
    }

    public static boolean isApnNet(Context context){  
    	long cur_id=-1;
    	 if(cur_id !=-1)  {
    		 ArrayList<ApnInfo> wapList = selectApnInfo(null, null, context);
    		 if(wapList==null || wapList.size()==0){
	            return false;
    		 }
    		 int sz = wapList.size();
    		 for(int i=0;i<sz;i++){
    			 long neWId = -1;
    			 neWId = getAPNId(wapList,APNNet.CTNET);
                 if (neWId != -1 && cur_id!=neWId) {
                        restorePreferredApn(neWId,context);
                    	 oldId = cur_id;
                         return true;
                 }
                 neWId = getAPNId(wapList,APNNet.CMNET);
                 if (neWId != -1 && cur_id!=neWId) {
                      restorePreferredApn(neWId,context);
                  	  oldId = cur_id;
                      return true;
                 }
    		 }
    	 }
    	return false;
    }
    
    public static boolean getRestore(){
    	return restore;
    }
    
    public static void restoreAPN(Context context){
    	if(oldId>0) {
    		restorePreferredApn(oldId,context);
    		oldId = 0;
    	}
    }
    
    /**
     * Returns the row id of the first entry whose APN equals name, ignoring case. It returns -1
     * when name is null, nothing matches, or the list or id can't be read; for example, an entry
     * with id "12" and APN "ctnet" gives 12 for "CTNET".
     */
    public static long getAPNId(ArrayList<ApnInfo> apnList,String name){
    	try{
    		if(name!=null){
		    	int count = apnList.size();
		        for (int i = 0; i < count; i++) {
		            ApnInfo apnInfo = apnList.get(i);
					if(name.equalsIgnoreCase(apnInfo.apn)){
						// The string id is parsed as an int, so a non-numeric id throws and the
						// catch turns it into -1.
						return Integer.valueOf(apnInfo.id).intValue();
					}
		        }
    		}
    	}catch(Exception e){
    		return -1;
    	}
    	return -1;
    }
    
    /**
     * Maps a raw APN name to one of the known names by prefix, ignoring case. "CMNET.GD" gives
     * "cmnet", while null, empty or unlisted names such as "uninet" give an empty string.
     */
    public static String getAPNName(String name) {
    	String ret = "";
    	if("".equals(name) || name==null){
    		return "";
    	}
    	String str = name.toLowerCase();
		// The checks run in this order and the first matching prefix wins.
		if(str.startsWith(APNNet.CMNET)){
			ret = APNNet.CMNET;
		}else if(str.startsWith(APNNet.CMWAP)){
			ret = APNNet.CMWAP;
		}else if(str.startsWith(APNNet.G3NET)){
			ret = APNNet.G3NET;
		}else if(str.startsWith(APNNet.G3WAP)){
			ret = APNNet.G3WAP;
		}else if(str.startsWith(APNNet.CTWAP)){
			ret = APNNet.CTWAP;
		}else if(str.startsWith(APNNet.CTNET)){
			ret = APNNet.CTNET;
		}else if(str.startsWith("default")){
			ret = "default";
		}else{
			ret = "";
		}
		return ret;
    }
    /**
     * Looks only at the first preferred-APN row. It returns "ctwap" when that row's APN is "#777"
     * and its type ends with "mms", null when there is no row, and null in every other case.
     */
    public static String getPreferredApnName(Context context) {
        String apnName = null;
        Cursor c = context.getContentResolver().query(PREFERRED_APN_URI,
                new String[] { ID, APN, TYPE }, null, null, null);
        c.moveToFirst();
        if (!c.isAfterLast()) {
            String vs = c.getString(1);
            String ts = c.getString(2);
            if ("#777".equalsIgnoreCase(vs)) {
                if ((ts != null) && (ts.endsWith("mms"))) {
                    apnName = "ctwap";
                }
            }
        } else {
            c.close();
            return null;
        }
        c.close();
        return apnName;
    }

    /**
     * Makes the row with the given id the preferred APN by inserting that id under
     * PREFER_APN_ID_KEY into the preferred-APN URI.
     */
    public static void restorePreferredApn(long oldid,Context context) {
        ContentValues values = new ContentValues();
        values.put(PREFER_APN_ID_KEY, oldid);
        context.getContentResolver().insert(PREFERRED_APN_URI, values);
    }

    /**
     * One carriers row as read by createApnList and getAPNList; each field holds the column's
     * string, and current is set to an empty string everywhere in this class.
     */
    static final class ApnInfo {
        final String id;
        final String apn;
        final String type;
        final String current;

        public ApnInfo(String id, String apn, String type, String current) {
            this.id = id;
            this.apn = apn;
            this.type = type;
            this.current = current;
        }
    }
    /**
     * Queries the id, APN and type columns with the given selection and arguments, and returns the
     * rows as ApnInfo objects.
     */
    public static ArrayList<ApnInfo> selectApnInfo(String selectName,String [] selectArgs,Context context) {
    	Cursor cursor = null; 
        try {
        	cursor = context.getContentResolver().query(
                     CONTENT_URI,
                     new String[] { ID, APN, TYPE },
                     selectName,selectArgs, null);
            // createApnList reads every row before the finally block closes the cursor, so the
            // returned list no longer needs the cursor.
            return createApnList(cursor);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
 // GET LIST OF AVAILABLE APNs
    public static ArrayList<ApnInfo> createApnList(Cursor mCursor) {
		// Reads columns 0, 1 and 2 as id, APN and type; on an empty cursor isAfterLast is already
		// true after moveToFirst, so the result is an empty list.
		ArrayList<ApnInfo> result = new ArrayList<ApnInfo>();
		mCursor.moveToFirst();
		while (!mCursor.isAfterLast()) {
			String id = mCursor.getString(0);
			String apn = mCursor.getString(1);
			String type = mCursor.getString(2);
			String current = "";
			result.add(new ApnInfo(id, apn, type, current));
			mCursor.moveToNext();
			Log.i("get apn list with id=" + id + "   apn=" + apn+ "  type" + type);
		}
		return result;
	}
    /**
     * Lists carrier rows and, while doing so, deletes each row whose fifth projected column equals
     * "vpdn99"; deleted rows are still added to the returned list.
     */
    public static ArrayList<ApnInfo> getAPNList(Context context) {
    	String [] projection = {"_id,apn,type,current,name"};
    	
    	Cursor cr = context.getContentResolver().query(CONTENT_URI, projection, null, null, null);
    	
    	ArrayList<ApnInfo> list = new ArrayList<ApnInfo>();
  	    
    	while (cr != null && cr.moveToNext())  
    	{  
    	  	String id = cr.getString(0);  
    	  	String apn = cr.getString(1);  
    	  	String type = cr.getString(2);  
            String current = "";

            
    	  	if(cr.getString(4).equals("vpdn99"))
    	  		DeleteApn(context,id);
    	  	list.add(new ApnInfo(id, apn, type,current));
    	}  
    	if (cr != null)  
    	  	cr.close();
    	return list;    	
    }
    
    //Create New APN.
    public static void InsertVPDN(Context context){
	    	// Builds one carriers row named "vpdn99" with APN "#777", inserts it, stores its new
	    	// id in PreferVpnId, and then makes it the preferred APN.
	    	ContentValues values = new ContentValues(); 
	    	
	    	//NAME: APN name to create
	    	values.put("name", "vpdn99");
	    	values.put("apn", "#777");
	    	
	    	//MCC: Mobile Country Code
	    	values.put("mcc", "460");
	    	
	    	//MNC: Mobile Network Code
	    	values.put("mnc", "03");
	    	
	    	//VPDN user
	    	values.put("user", "YOUR_VPDN_USER");
	    	
	    	//VPDN password
	    	values.put("password", "YOUR_VPDN_PASSWORD");
	    	// The numeric column is filled with the current network operator code from
	    	// TelephonyManager.
	    	TelephonyManager phoneMgr=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String NumericImsi=phoneMgr.getNetworkOperator();
			values.put("numeric",NumericImsi);
	    	
	    	// The returned row URI ends in the new id, which ContentUris.parseId extracts.
	    	Uri mUri = context.getContentResolver().insert(CONTENT_URI_, values);
	    	long id = ContentUris.parseId(mUri);
	    	PreferVpnId=id;
	//        Insert APN as preferred one
	    	values.put(PREFER_APN_ID_KEY, id);    	
	    	// The same ContentValues, now also holding PREFER_APN_ID_KEY, is sent as an update to
	    	// the CDMA preferred-APN URI.
	    	context.getContentResolver().update(
	    	                CDMA_PREFERAPN_APN_URI, values, null, null);
    }
    
    /**
     * Same path as CONTENT_URI; InsertVPDN inserts through this one.
     */
    public static final Uri CONTENT_URI_ = Uri.parse("content://telephony/carriers");
    /**
     * Column-name constants of the carriers table; APN_ and TYPE_ carry an underscore because a
     * class can't declare a second field named APN or TYPE.
     */
    public static final String DEFAULT_SORT_ORDER = "name ASC";
     public static final String NAME = "name";

      // <code>APN</code> value
      public static final String APN_ = "apn";

      // <code>PROXY</code> value
      public static final String PROXY = "proxy";

      // <code>PORT</code> value
      public static final String PORT = "port";

      // <code>MMSPROXY</code> value
      public static final String MMSPROXY = "mmsproxy";

      // <code>MMSPORT</code> value
      public static final String MMSPORT = "mmsport";

      // <code>SERVER</code> value
      public static final String SERVER = "server";

      // <code>USER</code> value
      public static final String USER = "user";

      // <code>PASSWORD</code> value
      public static final String PASSWORD = "password";

      // <code>MMSC</code> value
      public static final String MMSC = "mmsc";

      // <code>MCC</code> value
      public static final String MCC = "mcc";

      // <code>MNC</code> value
      public static final String MNC = "mnc";

      // <code>NUMERIC</code> value
      public static final String NUMERIC = "numeric";
      
      // <code>TYPE</code> value.
      public static final String TYPE_ = "type";
      
      public static final String CURRENT = "current";
    
    /**
     * Deletes the carriers row whose _id equals rowid; any exception is logged and swallowed, so
     * callers never see a failure.
     */
    public static  void  DeleteApn(Context context,String rowid){
      	try {
      		context.getContentResolver().delete(Uri.parse("content://telephony/carriers"), ID+" = ?", new String[] { rowid });
      	} catch (Exception e) {
      		Log.v("ApnUtil.DeleteApn-----------------"+e.getMessage());
      	}
	}
    
    /**
     * Returns the _id of the first preferred-APN row, parsed by Utils.parseToInt with -1 as
     * fallback, or -1 when there is no preferred row.
     */
    public static  long  getPreferVpnId(Context context){
    	long Id=-1;
	    Cursor c = context.getContentResolver().query(PREFERRED_APN_URI,
	            new String[] { ID, APN, TYPE }, null, null, null);
	     c.moveToFirst();
	     if (!c.isAfterLast()) {
		     String post_id = c.getString(0);
		     Id=Utils.parseToInt(post_id, -1);	
		}
	     c.close();
	    return Id;
    }
    /**
     * Deletes each row whose fourth projected column is "vpdn99" and only then calls InsertVPDN,
     * so the new row is added after the old ones are removed.
     */
    public static void settingApn(Context context){
    	String [] projection = {"_id,apn,type,name"};
    	
    	Cursor cr = context.getContentResolver().query(CONTENT_URI, projection, null, null, null);
    	  	    
    	while (cr != null && cr.moveToNext())  
    	{  
    	  	String id = cr.getString(0);   
            
    	  	if(cr.getString(3).equals("vpdn99"))
    	  		DeleteApn(context,id);
    	}  
    	if (cr != null)  
    	  	cr.close();
    	InsertVPDN(context);
    }

}
