/*
 * Collects the parameters of one ad request as mutable fields with final getters and setters.
 * Values are stored as given, with no range or format checks; platform and sdkType default to 1,
 * the other ints to 0 and the Strings to null. Only setAppId differs, storing a new String equal
 * to its argument.
 */
package com.jalnotra.adfill.ad;

public final class AdRequestInfo {

	/**
	 * Unlike the other int fields, platform and sdkType start at 1, so a request that never sets
	 * them still carries 1.
	 */
	private int platform = 1;// os platform
	private String appId = null;// app id
	private String macAddress = null;// device MAC address
	private String appName = null;// app name

	private int adStyle = 0;// ad style
	private int sdkType = 1;// sdk type
	private String longitude = null;// sent as lon

	private int testMode = 0;// 1 in test mode
	/**
	 * Kept as free text; neither this field nor adSize is parsed, so a malformed value, such as a
	 * size without the x, passes through unchanged.
	 */
	private String resolution = null;// screen resolution in string format
	private int sdkVersion = 0;// sdk version
	/**
	 * Stored as given; the default is zero, and no unit or minimum is applied here.
	 */
	private int refreshRate = 0;// ad refresh rate
	private String adSize = null;// ad size, width x height
	private int adCount = 0;// ad count
	private String packageName = null;// app package name
	private String model = null;
	private String appVersion = null;// app version name
	/**
	 * The timestamp is held as a String, not a number, so its format is whatever the caller
	 * supplies.
	 */
	private String time = null;// time stamp
	private String token = null;// md5 token
	/**
	 * Starts at 0; setRetryCount accepts any int, including negative values, and nothing in this
	 * class increments it.
	 */
	private int retryCount = 0;
	/**
	 * 1 for a tablet, 0 otherwise.
	 */
	private int deviceType = 0;

	private String latitude = null;// sent as lat
	private String netType = null;
	private String language = null;

	public final int getPlatform() {
		return platform;
	}

	public final void setPlatform(int platform) {
		this.platform = platform;
	}

	public final int getDeviceType() {
		return deviceType;
	}

	/**
	 * Any int is accepted, so the 1-or-0 rule on deviceType is kept only by callers.
	 */
	public final void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public final int getRetryCount() {
		return retryCount;
	}

	public final void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public final int getSdkVersion() {
		return sdkVersion;
	}

	public final void setSdkVersion(int sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public final int getAdCount() {
		return adCount;
	}

	public final void setAdCount(int adCount) {
		this.adCount = adCount;
	}

	public final String getAppId() {
		return appId;
	}

	public final String getAppName() {
		return appName;
	}

	public final String getResolution() {
		return resolution;
	}

	public final String getTime() {
		return time;
	}

	public final int getAdStyle() {
		return adStyle;
	}

	public final void setAdStyle(int adstyle) {
		this.adStyle = adstyle;
	}

	public final int getRefreshRate() {
		return refreshRate;
	}

	public final void setRefreshRate(int refreshRate) {
		this.refreshRate = refreshRate;
	}

	public final int getTestMode() {
		return testMode;
	}

	public final void setTestMode(int testMode) {
		this.testMode = testMode;
	}

	public final int getSdkType() {
		return sdkType;
	}

	public final void setSdkType(int sdkType) {
		this.sdkType = sdkType;
	}

	public final void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public final String getLatitude() {
		return latitude;
	}

	public final void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public final String getLongitude() {
		return longitude;
	}

	public final void setNetType(String nettype) {
		this.netType = nettype;
	}

	public final String getNetType() {
		return netType;
	}

	public final void setMacAddress(String macaddress) {
		this.macAddress = macaddress;
	}

	public final String getMacAddress() {
		return macAddress;
	}

	public final void setLanguage(String language) {
		this.language = language;
	}

	public final String getLanguage() {
		return language;
	}

	public final void setToken(String token) {
		this.token = token;
	}

	public final String getToken() {
		return token;
	}

	public final void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public final String getAppVersion() {
		return appVersion;
	}

	public final void setPackageName(String packagename) {
		this.packageName = packagename;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final void setModel(String model) {
		this.model = model;
	}

	public final String getModel() {
		return model;
	}

	public final void setAdSize(String adSize) {
		this.adSize = adSize;
	}

	public final String getAdSize() {
		return adSize;
	}

	/**
	 * new String(appid) stores a distinct String object equal to the argument; a null appid throws
	 * NullPointerException here, whereas every other setter simply stores null.
	 */
	public final void setAppId(String appid) {
		this.appId = new String(appid);
	}

	public final void setAppName(String appname) {
		this.appName = appname;
	}

	public final void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public final void setTime(String time) {
		this.time = time;
	}

}
