/*
 * Holds one term group row: its group id and title, plus a url that can only be set.
 */
package com.skplanet.taekwondo.term;

/**
 * One term group row of TermActivity, filled from DictionaryCategory.do.
 */
public class TermEntry {

	private int groupId;
	private String url;
	private String title;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
