/*
 * Wraps a CellIDInfo for scripts as a CellIdInfo object. The script constructor makes an empty
 * one, Java code can put in a filled one with setCellIdInfo, and the getters and setters read and
 * write its fields directly. The script toString function and Java toString build the same text.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.util.location.CellIDInfo;

import org.mozilla.javascript.ScriptableObject;

/**
 * CellIdInfo
 */
public class JSCellIdInfo extends ScriptableObject {

	private static final long serialVersionUID = 112313434315L;

	/**
	 * Every property goes through this field, so a getter or setter throws NullPointerException
	 * while it is null.
	 */
	public CellIDInfo cellIdInfo;

	public void jsConstructor(int len) {
		this.cellIdInfo = new CellIDInfo();
	}

	/**
	 * Stores the reference itself, so later script writes change the same CellIDInfo the caller
	 * passed in.
	 */
	public void setCellIdInfo(CellIDInfo info) {
		cellIdInfo = info;
	}

	@Override
	public String getClassName() {
		return "CellIdInfo";
	}

	public String jsGet_objName() {
		return "cellidinfo";
	}

	public int jsGet_cellId() {
		return cellIdInfo.cellId;
	}

	public String jsGet_countryCode() {
		return cellIdInfo.mobileCountryCode;
	}

	public String jsGet_networkCode() {
		return cellIdInfo.mobileNetworkCode;
	}

	public int jsGet_locationAreaCode() {
		return cellIdInfo.locationAreaCode;
	}

	/**
	 * The CDMA coordinates are turned into text with String.valueOf, and neither has a setter.
	 */
	public String jsGet_CDMAlatitude() {
		return String.valueOf(cellIdInfo.cdmaLatitude);
	}

	public String jsGet_CDMAlongitude() {
		return String.valueOf(cellIdInfo.cdmaLongitude);
	}

	public String jsGet_radioType() {
		return cellIdInfo.radioType;
	}

	public void jsSet_cellId(int id) {
		this.cellIdInfo.cellId = id;
	}

	public void jsSet_countryCode(String count) {
		this.cellIdInfo.mobileCountryCode = count;
	}

	public void jsSet_networkCode(String network) {
		this.cellIdInfo.mobileNetworkCode = network;
	}

	public void jsSet_locationAreaCode(int code) {
		this.cellIdInfo.locationAreaCode = code;
	}

	public void jsSet_radioType(String type) {
		this.cellIdInfo.radioType = type;
	}

	/**
	 * Joins the fields as name=value pairs, with two spaces after the first three pairs and one
	 * space after the next ones. The latitude and longitude printed here come from the Latitude
	 * and Longitude fields, not from the CDMA ones.
	 */
	public String jsFunction_toString() {

		StringBuilder sb = new StringBuilder();

		sb.append("cellId=").append(cellIdInfo.cellId).append("  ");
		sb.append("mobileCountryCode=").append(cellIdInfo.mobileCountryCode).append("  ");
		sb.append("mobileNetworkCode=").append(cellIdInfo.mobileNetworkCode).append("  ");
		sb.append("locationAreaCode=").append(cellIdInfo.locationAreaCode).append(" ");
		sb.append("radioType=").append(cellIdInfo.radioType).append(" ");
		sb.append("latitude=").append(cellIdInfo.Latitude).append(" ");
		sb.append("Longitude=").append(cellIdInfo.Longitude);

		return sb.toString();
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();

		sb.append("cellId=").append(cellIdInfo.cellId).append("  ");
		sb.append("mobileCountryCode=").append(cellIdInfo.mobileCountryCode).append("  ");
		sb.append("mobileNetworkCode=").append(cellIdInfo.mobileNetworkCode).append("  ");
		sb.append("locationAreaCode=").append(cellIdInfo.locationAreaCode).append(" ");
		sb.append("radioType=").append(cellIdInfo.radioType).append(" ");
		sb.append("latitude=").append(cellIdInfo.Latitude).append(" ");
		sb.append("Longitude=").append(cellIdInfo.Longitude);

		return sb.toString();
	}
}
