package com.cylafen.dict;

import android.app.Activity;
import android.widget.Button;

/**
 * The dictionary's two languages: German is searched in table words, English in table words2.
 */
public class Languages {

	/**
	 * Each constant holds its short name, the query language code, and the flag drawable its
	 * button shows.
	 */
	public enum Language {
		LANG_FROM("de", R.drawable.flag_from),
		LANG_TO("en", R.drawable.flag_to);

		private final String shortName;
		private final int flag;

		Language(String shortName, int flag) {
			this.shortName = shortName;
			this.flag = flag;
		}

		public String getShortName() {
			return shortName;
		}

		/**
		 * Shows this language's flag on the button, as TabActivity.updateButton does.
		 */
		public void configureButton(Activity activity, Button button) {
			button.setBackgroundResource(flag);
		}
	}

	/**
	 * The other language of the pair; any short name but LANG_FROM's gives LANG_FROM.
	 */
	public static String getOtherShortName(String shortName) {
		// Called on the constant, so a null short name does not throw; it gives "en".
		if (Language.LANG_FROM.getShortName().equals(shortName)) {
			return Language.LANG_TO.getShortName();
		}
		return Language.LANG_FROM.getShortName();
	}
}
