/*
 * Holds one dictionary term row and also serves as a Comparator that orders rows by title. compare
 * treats a null title as the empty string and compares without regard to case, then negates the
 * result for descending order. For example, "apple" against "Banana" is negative, so "apple" comes
 * first in ascending order and last in descending order.
 */
package com.skplanet.taekwondo.term;

import java.util.Comparator;

/**
 * One term row of TermSubActivity, filled from DictionaryList.do. It is also the comparator
 * that sorts the rows by title: new TermSubEntry(true) sorts A to Z, ignoring case.
 */
public class TermSubEntry implements Comparator<TermSubEntry> {

	private int groupId;
	private int idx;
	private String title;
	private String filename;
	/** "Y" when the signed-in user scrapped the term. */
	private String scrap;
	private String kor;
	/**
	 * eng starts as "" and has no setter here, so getEng gives "" unless the field is changed
	 * inside this class.
	 */
	private String eng = "";

	/** Sort direction when used as a comparator: true A to Z, false Z to A. */
	private boolean ascending = true;

	public TermSubEntry() {
	}

	public TermSubEntry(boolean ascending) {
		this.ascending = ascending;
	}

	public int compare(TermSubEntry a, TermSubEntry b) {
		String t1 = a.getTitle() == null ? "" : a.getTitle();
		String t2 = b.getTitle() == null ? "" : b.getTitle();
		int result = t1.compareToIgnoreCase(t2);
		return ascending ? result : -result;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getScrap() {
		return scrap;
	}

	public void setScrap(String scrap) {
		this.scrap = scrap;
	}

	public String getKor() {
		return kor;
	}

	public void setKor(String kor) {
		this.kor = kor;
	}

	public String getEng() {
		return eng;
	}
}
