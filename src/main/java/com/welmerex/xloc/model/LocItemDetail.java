package com.welmerex.xloc.model;

/**
 * One stored position (locationinfotab) or cached cell position (cellidinfotab).
 */
public class LocItemDetail {
	public String applicationid = "";
	/** gps, cellid, wifi... */
	public String type = "";
	/** group of 240 records */
	public int reporttype = 0;
	public String reportid = "";
	public String cellid = "";
	public String radiotype = "";
	/** wifi/cell data joined by "$"; the third part is the lac */
	public String bssid = "";
	public String longitude = "";
	public String latitude = "";
	public String address = "";
	public String updatetime = "";
	public String accuracy = "";
	public String netopen = "";
	public String gpsopen = "";
	/** coordinate type */
	public String ltype = "";
	public String battery = "-1";
	public String startuptime = "-1";
	public String lac = "";

	@Override
	public String toString() {
		return "applicationid=" + applicationid + ",type=" + type + ",reporttype=" + reporttype + ",reportid=" + reportid
				+ ",cellid=" + cellid + ",lac=" + lac + ",radiotype=" + radiotype + ",bssid=" + bssid + ",longitude=" + longitude
				+ ",latitude=" + latitude + ",address=" + address + ",updatetime=" + updatetime + ",accuracy=" + accuracy
				+ ",netopen=" + netopen + ",gpsopen=" + gpsopen + ",ltype=" + ltype + ",battery=" + battery
				+ ",startuptime=" + startuptime;
	}
}
