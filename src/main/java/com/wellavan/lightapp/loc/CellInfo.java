/*
 * Holds one serving-cell reading: cell and area identifiers, country and network codes, radio
 * type, and CDMA base-station coordinates. It also has a loose check for whether two readings name
 * the same cell.
 */
package com.wellavan.lightapp.loc;

public class CellInfo {
	public int cellId;
	public int locationAreaCode;
	public long CdmaLatitude;
	public long CdmaLongitude;
	public long Latitude;
	public long Longitude;
	public String mobileCountryCode;
	public String mobileNetworkCode;
	public String radioType;
	
	public CellInfo(){
		// -1 marks a cell id that has not been read; equals rejects any id that is not positive.
		cellId = -1;
		mobileCountryCode = "";
		mobileNetworkCode = "";
		radioType = "";
		CdmaLatitude = 0;
		CdmaLongitude = 0;
		Latitude = 0;
		Longitude = 0;
	}

	public void setCdmaLLData(long latitude, long longitude) {
		this.CdmaLatitude = latitude;
		this.CdmaLongitude = longitude;
	}
	
	@Override
	public String toString() {
		// The CDMA coordinates are not part of this text.
		return "  cellId:"+cellId+"  mobileCountryCode:"+mobileCountryCode+"  mobileNetworkCode:"+mobileNetworkCode+"  locationAreaCode :"+locationAreaCode+"  radioType :"+radioType+"  latitude :"+Latitude+"  Longitude :"+Longitude+"\r\n";
	}
	
	/**
	 * Overloads Object.equals rather than overriding it. Returns true only when the argument has a
	 * positive cellId and non-empty codes and radio type that match this one, ignoring case;
	 * locationAreaCode and coordinates are not compared.
	 */
	public boolean equals(CellInfo info){
		return info != null && info.cellId > 0 && info.cellId == this.cellId 
				&& info.mobileCountryCode.length() > 0 && info.mobileCountryCode.equalsIgnoreCase(this.mobileCountryCode) 
				&& info.mobileNetworkCode.length() > 0 && info.mobileNetworkCode.equalsIgnoreCase(this.mobileNetworkCode) 
				&& info.radioType.length() > 0 && info.radioType.equalsIgnoreCase(this.radioType);
	}
}
