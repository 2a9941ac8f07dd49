package com.cylafen.dict.holder;

import android.widget.TextView;

/**
 * The two text views of a list row, kept in the row's tag.
 */
public class ViewHolder {
	/**
	 * The row's source-language word; tvLangTo holds its translation.
	 */
	public TextView tvLangFrom;
	public TextView tvLangTo;
}
