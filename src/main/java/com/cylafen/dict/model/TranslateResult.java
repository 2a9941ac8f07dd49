/*
 * Holds the fields of one translation result and renders its dictionary entries as HTML.
 */
package com.cylafen.dict.model;

import java.util.ArrayList;

public class TranslateResult {
	public String orign;
	public String phonetic;
	public String phonetic2;
	public String src_translit;
	public String trans;
	public String synonyms;
	public ArrayList<String> relationWords = new ArrayList<String>();  

	public ArrayList<Dict> dicts = new ArrayList<Dict>();
	public String sentences = "";
	public String definitions = "";
	/**
	 *  -- set sentence array to unique example
	 */
	public ArrayList<String> sentenceArr = new ArrayList<String>();	

	/**
	 * Emits each Dict as its bold pos, then its terms, each followed by a line break. A pos of
	 * "noun" with terms "cat" gives "<strong>noun</strong><br />cat<br />", and null or empty
	 * dicts give "".
	 */
	public String dictToString(){
		if (dicts != null && dicts.size() > 0){
			StringBuffer sb = new StringBuffer();
			for (Dict dict : dicts) {
				sb.append("<strong>")
				.append(dict.pos)
				.append("</strong>")
				.append("<br />")
				.append(dict.terms)
				.append("<br />");
			}
			return sb.toString();					
		}
		return "";
	}
}
