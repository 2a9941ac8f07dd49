/*
 * Plain holder for one ad's fields: text and URLs, integer type, mode and result codes, and a
 * height, each with a getter and setter. Nothing is validated or derived, so whatever a setter
 * receives, including null, comes back unchanged from its getter.
 */
package com.jalnotra.adfill.ad;

/**
 * Holds one parsed ad. The strings default to "" rather than null, except ads, which stays null
 * until it is set.
 */
public final class AdBean {
	private String title = "";
	/**
	 * adType, result and displayMode start at 0, so a bean that was never filled reads 0 for each
	 * of these codes.
	 */
	private int adType = 0;
	private String pageUrl = "";
	private String imageUrl = "";
	private String targetUrl = "";
	private String msg = "";
	private int result = 0;
	/**
	 * getAds can return null until setAds is called, so callers must check it, unlike the other
	 * string getters before their setters run.
	 */
	private String ads = null;
	private int displayMode = 0;
	/**
	 * Unlike displayMode, height has no initializer and relies on the int default of 0.
	 */
	private int height;

	public final String getPageUrl() {
		return pageUrl;
	}

	public final void setMsg(String msg) {
		this.msg = msg;
	}

	public final String getImageUrl() {
		return imageUrl;
	}

	public final String getMsg() {
		return msg;
	}

	public final int getDisplayMode() {
		return displayMode;
	}

	public final void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getTargetUrl() {
		return targetUrl;
	}

	public final void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public final int getAdType() {
		return adType;
	}

	public final void setAdType(int adType) {
		this.adType = adType;
	}

	public final int getHeight() {
		return height;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final int getResult() {
		return result;
	}

	public final void setResult(int result) {
		this.result = result;
	}

	public final void setAds(String ads) {
		this.ads = ads;
	}

	public final void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public final String getAds() {
		return ads;
	}

	public final void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
