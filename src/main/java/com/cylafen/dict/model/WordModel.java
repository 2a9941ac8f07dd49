package com.cylafen.dict.model;

/**
 * One dictionary row: the word in the source language and its translation.
 */
public class WordModel {
	public int id;
	public String langFrom;
	public String langTo;
	/**
	 * Not set by the constructor, so it stays null until assigned.
	 */
	public String synonym;

	public WordModel(int id, String langFrom, String langTo) {
		this.id = id;
		this.langFrom = langFrom;
		this.langTo = langTo;
	}
}
