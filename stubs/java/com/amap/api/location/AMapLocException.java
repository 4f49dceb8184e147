// Stand-in for the AMap location SDK, old LocationManagerProxy API (a device): the error state of
// an AMapLocation; 0 means the fix is good.
package com.amap.api.location;

public class AMapLocException {

	public static final int ERROR_CODE_OK = 0;

	private final int errorCode;

	AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
