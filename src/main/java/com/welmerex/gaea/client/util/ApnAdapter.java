package com.welmerex.gaea.client.util;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * The APN helpers under the name the engine calls: ApnUtil's lookups, plus the list of APNs,
 * their types, and the restore that undoes InsertVPDN on exit.
 */
public class ApnAdapter extends ApnUtil {

    /**
     * One row of the telephony APN table.
     */
    public static class ApnInformation {
        public String id;
        public String apn;
        public String type;
        public String name;

        public ApnInformation(String id, String apn, String type, String name) {
            this.id = id;
            this.apn = apn;
            this.type = type;
            this.name = name;
        }
    }

    /**
     * Every APN row, in the provider's order.
     */
    public static ArrayList<ApnInformation> getApnList(Context context) {
        ArrayList<ApnInformation> list = new ArrayList<ApnInformation>();
        Cursor cr = context.getContentResolver().query(CONTENT_URI,
                new String[] { "_id", APN_, TYPE_, NAME }, null, null, null);
        while (cr != null && cr.moveToNext()) {
            list.add(new ApnInformation(cr.getString(0), cr.getString(1), cr.getString(2), cr.getString(3)));
        }
        if (cr != null)
            cr.close();
        return list;
    }

    /**
     * The distinct types of the APNs, joined with ",".
     */
    public static String getApnTypes(Context context) {
        ArrayList<ApnInformation> list = getApnList(context);
        ArrayList<String> types = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            String type = list.get(i).type;
            if (type != null && type.length() > 0 && !types.contains(type)) {
                types.add(type);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < types.size(); i++) {
            if (i > 0)
                sb.append(',');
            sb.append(types.get(i));
        }
        return sb.toString();
    }

    /**
     * Undoes InsertVPDN: the APN preferred before it (PreferId) is preferred again and the APN it
     * added (PreferVpnId) is deleted.
     */
    public static void restoreAllApn(Context context) {
        if (PreferId > 0) {
            restorePreferredApn(PreferId, context);
        }
        if (PreferVpnId > 0) {
            DeleteApn(context, String.valueOf(PreferVpnId));
            PreferVpnId = -1;
        }
    }
}
