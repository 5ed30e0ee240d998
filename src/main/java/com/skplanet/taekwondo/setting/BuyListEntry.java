/*
 * Holds one purchase row with settable fields, and exposes the title, group title and purchase
 * date.
 */
package com.skplanet.taekwondo.setting;

/**
 * One purchased lesson of BuyListActivity, filled from LessonBuyList.do.
 */
public class BuyListEntry {

	private int idx;
	private int groupId;
	private String title;
	private String grouptitle;
	private String subtitle;
	private String buyDate;

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGrouptitle() {
		return grouptitle;
	}

	public void setGrouptitle(String grouptitle) {
		this.grouptitle = grouptitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getBuyDate() {
		return buyDate;
	}

	public void setBuyDate(String buyDate) {
		this.buyDate = buyDate;
	}
}
