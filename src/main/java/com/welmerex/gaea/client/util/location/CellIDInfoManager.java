package com.welmerex.gaea.client.util.location;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于获取lac、cellid实例管理类
 *
 */
public class CellIDInfoManager {
    /**
     * Eager singleton. Every call returns the same shared CellID list, so a list held by a caller
     * is cleared and refilled by the next getCellIDInfo call.
     */
    private static CellIDInfoManager    cellInstance = new CellIDInfoManager();
    private TelephonyManager            manager;
    private int                         lac;
    private String                      mcc;            //移动国家代码（中国的为460）
    private String                      mnc;            //移动网络号码（中国移动为00,中国联通为01）
    private ArrayList<CellIDInfo>       CellID       = new ArrayList<CellIDInfo>();
    private GsmCellLocation gsm;
    private CdmaCellLocation cdma;

    public static synchronized CellIDInfoManager getCellInstance() {
        return cellInstance;
    }

    public ArrayList<CellIDInfo> getCellIDInfo(Context context) {
        try {
            // Cleared first, so after a null return getCellID yields an empty list.
            CellID.clear();
            manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The update request is skipped for the "eg968b" model only.
            if (!"eg968b".equalsIgnoreCase(Global.getGlobal().getPhoneModel())) {
                CellLocation.requestLocationUpdate();
            }
            CellLocation cellLocation = manager.getCellLocation();

            if (cellLocation == null) {
            	Log.debugLocMessage("CELLID:celllocation 为空！");
                return null;
            }
            //type of GsmCellLocation
            if (cellLocation instanceof GsmCellLocation) {
            	Log.debugLocMessage("CELLID:GsmCellLocation");
                gsm = (GsmCellLocation) cellLocation;
                lac = gsm.getLac();
                // The operator string is MCC (3 digits) followed by MNC. For example, "46000"
                // gives mcc "460" and mnc "00". Shorter strings leave mcc and mnc at whatever an
                // earlier call stored, since both are fields.
                String netoperator = "";
                if (manager != null) {
                    netoperator = manager.getNetworkOperator();
                }
                if (netoperator != null) {
                    if (netoperator.length() >= 3) {
                        mcc = netoperator.substring(0, 3);
                    }
                    if (netoperator.length() >= 5) {
                        mnc = netoperator.substring(3, 5);
                    }
                }
                // With no MCC available, the code falls back to 460.
                if(mcc == null || "".equals(mcc)){
                	mcc = "460";
                }
                if(mnc == null || "".equals(mnc)){
                	TelephonyManager tmManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                	String imsi = tmManager.getSubscriberId();
                	// An IMSI begins with MCC and MNC. For example, "46001…" gives mnc "01". It is
                	// read only for a "460" prefix and taken as two digits.
                	if (imsi != null && imsi.startsWith("460")) 
                		mnc = imsi.substring(3, 5);
                }
                CellIDInfo currentCell = new CellIDInfo();
                currentCell.cellId = gsm.getCid();
                currentCell.mobileCountryCode = mcc;
                currentCell.mobileNetworkCode = mnc;
                currentCell.locationAreaCode = lac;
                currentCell.radioType = "gsm";
                CellID.add(currentCell);
                
                Log.debugLocMessage("CELLID:" + currentCell.toString());

                // Neighbour cells copy the serving cell's mcc, mnc and lac and leave radioType
                // unset.
                List<NeighboringCellInfo> list = manager.getNeighboringCellInfo();
                if (list != null) {
                    int length = list.size();
                    for (int i = 0; i < length; i++) {
                        CellIDInfo info = new CellIDInfo();
                        info.cellId = list.get(i).getCid();
                        info.mobileCountryCode = mcc;
                        info.mobileNetworkCode = mnc;
                        info.locationAreaCode = lac;
                        CellID.add(info);
                    }
                }
                return CellID;
              //type of CdmaCellLocation
            } else if (cellLocation instanceof CdmaCellLocation) {
            	Log.debugLocMessage("CELLID:CdmaCellLocation");
            	 cdma= (CdmaCellLocation)cellLocation;
                 int sid = cdma.getSystemId();
                 int bid = cdma.getBaseStationId();
                 int nid = cdma.getNetworkId();
                 
                 CellIDInfo info = new CellIDInfo();
                 info.cellId=bid;
                 info.locationAreaCode=nid;
                 // Writes the mcc field, so a later GSM call never reaches the 460 fallback
                 // through a null mcc.
                 mcc = "460";
                 info.mobileCountryCode= mcc;
                 info.mobileNetworkCode = String.valueOf(sid);
                 info.radioType = "cdma";
                 
                 // CDMA coordinates come in quarter-seconds. Dividing by 14400 (3600 × 4) gives
                 // degrees, so 1440000 becomes 100.0.
                 info.cdmaLatitude = cdma.getBaseStationLatitude() * 1.0 / 14400.0;
                 info.cdmaLongitude = cdma.getBaseStationLongitude() * 1.0 / 14400.0;
                 info.setData(cdma.getBaseStationLatitude(),cdma.getBaseStationLongitude());
                 CellID.add(info);
                 
                 Log.debugLocMessage("CELLID:" + info.toString());
                return CellID;
            }

        } catch (Exception ex) {
            Log.e("基站信息获取异常："+ex.getMessage());
            ex.printStackTrace();
            return null;
        }
        // Reached only for a location type that is neither GSM nor CDMA, and returns the emptied
        // list rather than null.
        return CellID;
    }
    
    public ArrayList<CellIDInfo> getCellID() {
        return CellID;
    }

}
