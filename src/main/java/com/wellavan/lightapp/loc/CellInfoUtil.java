/*
 * Reads the device's current serving cell through TelephonyManager and builds a CellInfo, taking a
 * GSM or CDMA path by the runtime type of the cell location. Everything goes through one shared
 * instance, and its mcc, mnc and lac fields keep their values between calls, so a code not found
 * in a later reading keeps its earlier value. Null comes back when the service or location is
 * missing, the location is of another type, or the CDMA base station id is negative.
 */
package com.wellavan.lightapp.loc;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;

public class CellInfoUtil {
		
	private TelephonyManager manager;
	private GsmCellLocation gsm;
	private CdmaCellLocation cdma;
	private String mcc;
	private String mnc;
	private int lac;
	private static CellInfoUtil cellInstance = new CellInfoUtil();
	private ArrayList<CellInfo> CellID = new ArrayList<CellInfo>();
	
	public static synchronized CellInfoUtil getCellInstance() {
		return cellInstance;
	}
	
	public CellInfo getCellIDInfo(Context context) {
		manager = (TelephonyManager) context
		.getSystemService(Context.TELEPHONY_SERVICE);

		if (manager == null) {
			return null;
		}
		// Asks the platform to refresh the cell location before it is read below.
		CellLocation.requestLocationUpdate();
		CellInfo cellInfo = new CellInfo();
		CellLocation cellLocation = manager.getCellLocation();
		if (cellLocation == null) {
			return null;
		}
		if (cellLocation instanceof GsmCellLocation ) {
			gsm = (GsmCellLocation) cellLocation;
			lac = gsm.getLac();
			String serringop = "";
			if(manager != null){
				serringop = manager.getNetworkOperator();
			}
			if (serringop != null) {
				// The operator string is split by position: the first three characters give the
				// country code and the next two the network code, so "46001" gives "460" and "01".
				if(serringop.length()>=3){
					mcc = serringop.substring(0, 3);
				}
				if(serringop.length()>=5){
					mnc = serringop.substring(3, 5);
				}
			}
			if(mcc == null || "".equals(mcc)) mcc = "460";
			// With no network code yet, characters 3 to 5 of the subscriber id are used, but only
			// when that id begins with "460".
			if(mnc == null || "".equals(mnc)) {
				TelephonyManager tmManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
				String imsiString = tmManager.getSubscriberId();
				if (imsiString != null) {
					if (imsiString.startsWith("460")) {
						mnc = imsiString.substring(3, 5);
					}
				}
			}
			cellInfo.cellId = gsm.getCid();
			cellInfo.mobileCountryCode = mcc;
			cellInfo.mobileNetworkCode = mnc;
			cellInfo.locationAreaCode = lac;
			cellInfo.radioType = "gsm";

		} else if (cellLocation instanceof CdmaCellLocation ) {
			cdma = (CdmaCellLocation) cellLocation;
			int cdmaid = cdma.getSystemId();
			int cellid = cdma.getBaseStationId();
			int locationAreaCode = cdma.getNetworkId();
			
			if(cellid < 0) return null;
			CellInfo ci = new CellInfo();
			ci.cellId = cellid;
			ci.locationAreaCode = locationAreaCode;
			String serringop = "";
			if(manager != null){
				serringop = manager.getNetworkOperator();
			}
			if (serringop != null) {
				if(serringop.length()>=3){
					mcc = serringop.substring(0, 3);
				}
			}
			// This replaces whatever the operator string gave, so every CDMA reading carries
			// "460".
			mcc = "460";//CDMA 固定使用中国的 MCC
			ci.mobileCountryCode = mcc;
			// The CDMA system id is used as the network code.
			ci.mobileNetworkCode = String.valueOf(cdmaid);
			ci.radioType = "cdma";
			ci.setCdmaLLData(cdma.getBaseStationLatitude(),
					cdma.getBaseStationLongitude());
			cellInfo = ci;

		} else {
			return null;
		}

		return cellInfo;
	}
	
}
