/*
 * Holds the data of one lesson entry as a mutable bean: text and numeric values set through
 * setters, plus a few public fields that other code may read or write directly. It does no work of
 * its own. Each getter returns exactly what the matching setter or a direct field write stored,
 * and unset fields keep Java defaults (null, 0, false).
 */
package com.skplanet.taekwondo.lesson;

import android.widget.ImageView;

import com.skplanet.taekwondo.util.ImageLoader2;

public class LessonSubEntry {

	private String subTitle;
	private String title;
	private String cover;
	private String paid;
	private String price;
	private int idx;
	private int groupId;
	private String playTime;
	private String filename;
	/**
	 * isFile and isRed are public, so a direct field write and the setter change the same value,
	 * and the getter reads that field.
	 */
	public boolean isFile;
	public boolean isRed;
	
	/**
	 * The view and loader are only held by reference and the constructor sets neither, so
	 * ImgLoader stays null until someone assigns it.
	 */
	public ImageView _iv;
	public ImageLoader2 ImgLoader = null;
	
	public boolean ShowProBar;
	public float f_rate;
	
	public  LessonSubEntry() {
		
	}

	public boolean isRed() {
		return isRed;
	}

	public void setRed(boolean isRed) {
		this.isRed = isRed;
	}

	public ImageView get_iv() {
		return _iv;
	}

	public void set_iv(ImageView _iv) {
		this._iv = _iv;
	}

	public boolean isFile() {
		return isFile;
	}

	public void setFile(boolean isFile) {
		this.isFile = isFile;
	}

	public boolean isShowProBar() {
		return ShowProBar;
	}

	public void setShowProBar(boolean showProBar) {
		ShowProBar = showProBar;
	}

	public float getF_rate() {
		return f_rate;
	}

	public void setF_rate(float f_rate) {
		this.f_rate = f_rate;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPaid() {
		return paid;
	}

	public void setPaid(String paid) {
		this.paid = paid;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	
}
