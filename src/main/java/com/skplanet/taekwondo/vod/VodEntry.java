/*
 * Plain data holder with getters and setters and no checks: the list code sets each field from one
 * entry of the server's reply and reads them back to draw the row. An unset idx is 0 and unset
 * strings are null.
 */
package com.skplanet.taekwondo.vod;

/**
 * One video row of VodActivity, filled from VodList.do. cover is "-99" when the video has none.
 */
public class VodEntry {

	private int idx;
	private String title;
	private String subTitle;
	private String cover;
	private String fileUrl;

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

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}
