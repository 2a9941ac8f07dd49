/*
 * Holds the fields describing one ad as plain mutable state, each with a final getter and setter
 * and no validation, so any value including null is stored and returned unchanged. Separately, the
 * static sha1Hex turns a string into a lowercase hexadecimal SHA-1 digest and reads no instance
 * field.
 */
package com.jalnotra.adfill.ad;

import java.security.MessageDigest;

public class AdInfo {
	/**
	 * Every String field starts null and every int field starts 0, so a getter on a property that
	 * was never set returns that default rather than failing.
	 */
	private String adUrl = null;
	private String adText = null;
	private String adContent = null;
	private String adLink = null;
	private String adSubtitle = null;
	private String adTitle = null;
	private String adDescription = null;
	private int adType = 0;
	private String adIcon = null;
	private String adBackgroundColor = null;
	private String adTextColor  = null;
	private String adBehavIcon = null;
	private String adImageBaseUrl = null;
	private String adServerUrl = null;
	private int actionType = 0;
	private String adPhoneNumber = null;
	private String adReportUrl = null;	
	private int displayMode = 0;

	/**
	 * Returns a 40-character lowercase hex string for any non-null input, since SHA-1 yields 20
	 * bytes and each byte becomes exactly two hex digits.
	 */
	public static String sha1Hex(String input) {
		try {
			MessageDigest digest = MessageDigest
					.getInstance("sha-1");
			// getBytes uses the platform default charset, so non-ASCII input can hash differently
			// across devices; a null input throws here and ends in the null return below.
			digest.update(input.getBytes());
			byte[] hashBytes = digest.digest();
			String result = "";
			for (int i = 0; i < hashBytes.length; i++) {
				// Masking with 0xFF treats the signed byte as 0 to 255: byte -1 would otherwise
				// print as ffffffff, but masked it gives ff.
				String str = Integer.toHexString(hashBytes[i] & 0xFF);
				// Values below 16 need a leading zero to keep two characters per byte; for
				// example, byte 10 gives a, which is written as 0a.
				if (str.length() == 1) {
					result = new StringBuilder(String.valueOf(result))
							.append("0").toString();
				}
				result = new StringBuilder(String.valueOf(result))
						.append(str).toString();
			}
			return result;
		} catch (Exception e) {
			// Any failure, such as a missing algorithm or a null input, is only printed, and the
			// method then returns null, so callers must check for null.
			e.printStackTrace();
		}
		return null;
	}

	public final int getActionType() {
		return actionType;
	}

	public final String getAdPhoneNumber() {
		return adPhoneNumber;
	}

	public final void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public final void setAdPhoneNumber(String adPhoneNumber) {
		this.adPhoneNumber = adPhoneNumber;
	}
	
	public final int getDisplayMode() {
		return displayMode;
	}
	public final String getAdReportUrl() {
		return adReportUrl;
	}
	public final void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}
	public final void setAdReportUrl(String adReportUrl) {
		this.adReportUrl = adReportUrl;
	}

	public final int getAdType() {
		return adType;
	}

	public final String getAdServerUrl() {
		return adServerUrl;
	}

	public final void setAdType(int adType) {
		this.adType = adType;
	}

	public final void setAdServerUrl(String adServerUrl) {
		this.adServerUrl = adServerUrl;
	}

	public final String getAdUrl() {
		return adUrl;
	}

	public final void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public final String getAdContent() {
		return adContent;
	}

	public final void setAdContent(String adContent) {
		this.adContent = adContent;
	}

	public final String getAdLink() {
		return adLink;
	}

	public final void setAdLink(String adLink) {
		this.adLink = adLink;
	}

	public final String getAdSubtitle() {
		return adSubtitle;
	}

	public final void setAdSubtitle(String adSubtitle) {
		this.adSubtitle = adSubtitle;
	}

	public final String getAdText() {
		return adText;
	}

	public final String getAdTitle() {
		return adTitle;
	}

	public final void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}

	public final String getAdDescription() {
		return adDescription;
	}

	public final void setAdDescription(String adDescription) {
		this.adDescription = adDescription;
	}

	public final String getAdIcon() {
		return adIcon;
	}

	public final void setAdIcon(String adIcon) {
		this.adIcon = adIcon;
	}

	public final String getAdBackgroundColor() {
		return adBackgroundColor;
	}

	public final void setAdBackgroundColor(String adBackgroundColor) {
		this.adBackgroundColor = adBackgroundColor;
	}

	public final String getAdTextColor() {
		return adTextColor;
	}

	public final void setAdBehavIcon(String adBehavIcon) {
		this.adBehavIcon = adBehavIcon;
	}

	public final String getAdBehavIcon() {
		return adBehavIcon;
	}

	public final void setAdImageBaseUrl(String adImageBaseUrl) {
		this.adImageBaseUrl = adImageBaseUrl;
	}

	public final String getAdImageBaseUrl() {
		return adImageBaseUrl;
	}

	public final void setAdText(String adText) {
		this.adText = adText;
	}

	public final void setAdTextColor(String adTextColor) {
		this.adTextColor = adTextColor;
	}
}
