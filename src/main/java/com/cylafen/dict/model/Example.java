package com.cylafen.dict.model;

/**
 * An example sentence and its translation.
 */
public class Example {
	public String sentence;
	public String translate;

	/**
	 * The sentence, then its translation in grey below it when there is one, as HTML.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(sentence);
		// With a null translation the result is just the sentence, with no break and no grey line.
		if (translate != null) {
			sb.append("<br />")
			.append("<font color='#666666'>")
			.append(translate)
			.append("</font>");
		}
		return sb.toString();
	}
}
