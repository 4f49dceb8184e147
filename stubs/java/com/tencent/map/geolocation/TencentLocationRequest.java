// Stand-in for the Tencent location SDK (a device): the settings of a location request (interval in
// ms, whether a cached fix may be returned at once).
package com.tencent.map.geolocation;

public final class TencentLocationRequest {

	public static final int REQUEST_LEVEL_NAME = 1;

	private long interval = 10000;
	private boolean allowCache = true;

	private TencentLocationRequest() {
	}

	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	public TencentLocationRequest setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public long getInterval() {
		return interval;
	}

	/** Ignored: the device gives no names, so a fix's address fields are "". */
	public TencentLocationRequest setRequestLevel(int level) {
		return this;
	}

	public TencentLocationRequest setAllowCache(boolean allowCache) {
		this.allowCache = allowCache;
		return this;
	}

	public boolean isAllowCache() {
		return allowCache;
	}
}
