package com.jalnotra.adfill.ad;

import java.security.MessageDigest;

/**
 * Plain holder for one ad's fields; every field starts as null or 0 until a setter fills it.
 */
public class AdInfo {
	private String adUrl = null;
	private String adText = null;
	private String adContent = null;
	private String adIconUrl = null;
	private String adImageUrl = null;
	private String adTitle = null;
	private String adDescription = null;
	private int adType = 0;
	private String adLinkUrl = null;
	private String adTargetUrl = null;
	private String adTextColor  = null;
	private String adButtonText = null;
	private String adTrackUrl = null;
	private String adExtra = null;
	private int closeDelay = 0;
	private String adSource = null;
	private String adFormat = null;	
	private int displayMode = 0; //display mode

	/**
	 * Returns the SHA-1 digest of input as lowercase hex, two characters per byte, so always 40
	 * characters long.
	 */
	public static String sha1Hex(String input) {
		try {
			MessageDigest digest = MessageDigest
					.getInstance("sha-1");
			// Uses the platform default charset, so non-ASCII input can hash differently on
			// devices with different defaults.
			digest.update(input.getBytes());
			byte[] hashBytes = digest.digest();
			String result = "";
			for (int i = 0; i < hashBytes.length; i++) {
				// The mask turns a signed byte into 0 to 255; without it, byte -1 would print as
				// "ffffffff".
				String str = Integer.toHexString(hashBytes[i] & 0xFF);
				// Pads single-digit values so each byte takes two characters, e.g. 0x0a gives "0a"
				// and not "a".
				if (str.length() == 1) {
					result = new StringBuilder(String.valueOf(result))
							.append("0").toString();
				}
				result = new StringBuilder(String.valueOf(result))
						.append(str).toString();
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public final int getCloseDelay() {
		return closeDelay;
	}

	public final String getAdSource() {
		return adSource;
	}

	public final void setCloseDelay(int closeDelay) {
		this.closeDelay = closeDelay;
	}

	public final void setAdSource(String adSource) {
		this.adSource = adSource;
	}
	
	public final int getDisplayMode() {
		return displayMode;
	}
	public final String getAdFormat() {
		return adFormat;
	}
	public final void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}
	public final void setAdFormat(String adFormat) {
		this.adFormat = adFormat;
	}

	public final int getAdType() {
		return adType;
	}

	public final String getAdExtra() {
		return adExtra;
	}

	public final void setAdType(int adType) {
		this.adType = adType;
	}

	public final void setAdExtra(String adExtra) {
		this.adExtra = adExtra;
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

	public final String getAdIconUrl() {
		return adIconUrl;
	}

	public final void setAdIconUrl(String adIconUrl) {
		this.adIconUrl = adIconUrl;
	}

	public final String getAdImageUrl() {
		return adImageUrl;
	}

	public final void setAdImageUrl(String adImageUrl) {
		this.adImageUrl = adImageUrl;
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

	public final String getAdLinkUrl() {
		return adLinkUrl;
	}

	public final void setAdLinkUrl(String adLinkUrl) {
		this.adLinkUrl = adLinkUrl;
	}

	public final String getAdTargetUrl() {
		return adTargetUrl;
	}

	public final void setAdTargetUrl(String adTargetUrl) {
		this.adTargetUrl = adTargetUrl;
	}

	public final String getAdTextColor() {
		return adTextColor;
	}

	public final void setAdButtonText(String adButtonText) {
		this.adButtonText = adButtonText;
	}

	public final String getAdButtonText() {
		return adButtonText;
	}

	public final void setAdTrackUrl(String adTrackUrl) {
		this.adTrackUrl = adTrackUrl;
	}

	public final String getAdTrackUrl() {
		return adTrackUrl;
	}

	public final void setAdText(String adText) {
		this.adText = adText;
	}

	public final void setAdTextColor(String adTextColor) {
		this.adTextColor = adTextColor;
	}
}
