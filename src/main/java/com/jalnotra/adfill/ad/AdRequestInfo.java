package com.jalnotra.adfill.ad;

/**
 * Collects the app, device and network details for one ad request; each field keeps its default
 * until a setter changes it.
 */
public final class AdRequestInfo {

	/**
	 * Starts at 1 before any setter is called.
	 */
	private int platform = 1;// os platform
	private String appId = null;// app id
	private String packageName = null;// app package name
	private String appName = null;// app name

	private int adStyle = 0;// ad style
	/**
	 * Starts at 1 before any setter is called; unset string fields stay null.
	 */
	private int sdkType = 1;// sdk type
	private String carrier = null;// carrier

	private int density = 0;// screen density
	private String resolution = null;// screen resolution in string format
	private int displayWidth = 0;// screen width
	private int refreshRate = 0;// ad refresh rate
	private String deviceId = null;// user device id
	private int adCount = 0;// ad count
	private String osVersion = null;// os version
	private String model = null;
	private String brand = null;// user mobile brand
	private String time = null;// time stamp
	private String manufacturer = null;// mobile manufacturer
	/**
	 * Starts at 0, so a request that has never been retried reports a count of 0.
	 */
	private int retryCount = 0;
	/**
	 * Starts at 0 until the caller sets the kind of data it wants returned.
	 */
	private int dataType = 0;// need return data type

	private String ipAddress = null;// local ip address
	private String netType = null;
	private String language = null;

	public final int getPlatform() {
		return platform;
	}

	public final void setPlatform(int platform) {
		this.platform = platform;
	}

	public final int getDataType() {
		return dataType;
	}

	/**
	 * Stores the given value as is, with no range check.
	 */
	public final void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public final int getRetryCount() {
		return retryCount;
	}

	/**
	 * Stores the given count as is, with no range check, so a negative count would be kept.
	 */
	public final void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public final int getDisplayWidth() {
		return displayWidth;
	}

	public final void setDisplayWidth(int displayWidth) {
		this.displayWidth = displayWidth;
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

	public final int getDensity() {
		return density;
	}

	public final void setDensity(int density) {
		this.density = density;
	}

	public final int getSdkType() {
		return sdkType;
	}

	public final void setSdkType(int sdkType) {
		this.sdkType = sdkType;
	}

	public final void setIpAddress(String ip) {
		this.ipAddress = ip;
	}

	public final String getIpAddress() {
		return ipAddress;
	}

	public final void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public final String getCarrier() {
		return carrier;
	}

	public final void setNetType(String nettype) {
		this.netType = nettype;
	}

	public final String getNetType() {
		return netType;
	}

	public final void setPackageName(String packagename) {
		this.packageName = packagename;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final void setLanguage(String language) {
		this.language = language;
	}

	public final String getLanguage() {
		return language;
	}

	public final void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public final String getManufacturer() {
		return manufacturer;
	}

	public final void setBrand(String brand) {
		this.brand = brand;
	}

	public final String getBrand() {
		return brand;
	}

	public final void setOsVersion(String osversion) {
		this.osVersion = osversion;
	}

	public final String getOsVersion() {
		return osVersion;
	}

	public final void setModel(String model) {
		this.model = model;
	}

	public final String getModel() {
		return model;
	}

	public final void setDeviceId(String udid) {
		this.deviceId = udid;
	}

	public final String getDeviceId() {
		return deviceId;
	}

	public final void setAppId(String appid) {
		// Stores a new String with the same characters, not the caller's own instance; a null
		// appid throws NullPointerException here.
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
