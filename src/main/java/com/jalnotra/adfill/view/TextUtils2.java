package com.jalnotra.adfill.view;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtils2 {

	/**
	 * Replaces each match of regex in text by its group 1, shown in color; e.g. "{Free} app" with
	 * "\\{([^\\}]*)\\}" gives "Free app" with "Free" coloured.
	 */
	public static CharSequence highlight(String text, String regex, int color) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		Matcher matcher = Pattern.compile(regex).matcher(text);
		int last = 0;
		while (matcher.find()) {
			sb.append(text, last, matcher.start());
			int start = sb.length();
			// The regex must have a group 1; group(1) throws when it has none.
			sb.append(matcher.group(1));
			// The span covers only the group's characters; exclusive ends keep text appended later
			// uncoloured.
			sb.setSpan(new ForegroundColorSpan(color), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			last = matcher.end();
		}
		// Copies the tail after the last match, or the whole text when nothing matched.
		sb.append(text, last, text.length());
		return sb;
	}
}
