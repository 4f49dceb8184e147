package com.welmerex.gaea.client.util.location;

import com.wellavan.lightapp.loc.CellInfo;

/**
 * One cell of the radio network, as CellIDInfoManager reads it: the light apps' CellInfo plus the
 * CDMA base station position in degrees.
 */
public class CellIDInfo extends CellInfo {

	public double cdmaLatitude = 0;

	public double cdmaLongitude = 0;

	/**
	 * Keeps the base station position in its raw units (quarter seconds).
	 */
	public void setData(long latitude, long longitude) {
		this.Latitude = latitude;
		this.Longitude = longitude;
	}
}
