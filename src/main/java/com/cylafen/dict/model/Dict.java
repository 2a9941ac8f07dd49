package com.cylafen.dict.model;

/**
 * One dictionary entry of an online translation: its part of speech and its terms.
 */
public class Dict {
	public String pos;
	/**
	 * The entry's terms joined by ", ", e.g. "hound, chase"; empty when none are kept.
	 */
	public String terms;
}
