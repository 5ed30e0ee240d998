/*
 * Plain holder for one notice: its number, title, body text and language, each read and written
 * through a getter and setter pair with no checks on the values.
 */
package com.skplanet.taekwondo;

/**
 * The newest notice for a language, as NotifyInfoView.do returns it.
 */
public class NotificationEntry {

	private int idx;
	private String title;
	private String contents;
	private String lang;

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

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}
