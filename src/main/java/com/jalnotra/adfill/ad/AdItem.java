/*
 * Carries an ad type code; compareTo treats every pair as equal.
 */
package com.jalnotra.adfill.ad;

public final class AdItem implements Comparable {
	public int type = 0;
	private int priority = 0;

	@Override
	public final int compareTo(Object o) {
		AdItem temp = (AdItem) o;
		return 0;
	}
}
