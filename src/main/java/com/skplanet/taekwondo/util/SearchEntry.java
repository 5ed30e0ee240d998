/*
 * Holds one search-result row as plain mutable fields, grouped by prefix into term, lesson and vod
 * values plus a divider string and an int type. Each field has a getter/setter pair with no
 * validation or derived logic. Nothing here reads type to decide which group is filled; callers
 * decide which fields to set and read.
 */
package com.skplanet.taekwondo.util;

public class SearchEntry {
	
	/**
	 * Every String field starts as "", so a getter on an unset field returns an empty string. A
	 * setter can still store null, since none of them checks its argument.
	 */
	private String divider = "";
	private String termTitle = "";
	private String termFilename = "";
	private String termScrap = "";
	private String termKor = "";
	private String termEng = "";
	private String lessonTitle = "";
	private String lessonSubTitle = "";
	private String lessonFilename = "";
	/**
	 * Price, paid and playtime are kept as text exactly as given; nothing here parses or formats
	 * them.
	 */
	private String lessonPrice = "";
	private String lessonPaid = "";
	private String lessonPlaytime = "";
	private String lessonCover = "";
	private String vodTitle = "";
	private String vodSubTitle = "";
	private String vodCover = "";
	
	/**
	 * These two fields are public and also have accessors, so code can write them directly and
	 * bypass the setters; reads through either path see the same value.
	 */
	public float lessonf_rate;
	public boolean lessonShowProBar;
	
	/**
	 * The int fields default to 0, so an index or group id that was never set reads the same as
	 * one set to 0.
	 */
	private int type;
	private int lessonIdx;
	private int termIdx;
	private int vodIdx;
	private int termGroupid;
	private int lessonGroupid;
	private int vodGroupid;
	
	/**
	 * The accessor keeps the underscore in the field name, so lookups by name must use
	 * "Lessonf_rate".
	 */
	public float getLessonf_rate() {
		return lessonf_rate;
	}
	public void setLessonf_rate(float lessonf_rate) {
		this.lessonf_rate = lessonf_rate;
	}
	
	public boolean isLessonShowProBar() {
		return lessonShowProBar;
	}
	public void setLessonShowProBar(boolean lessonShowProBar) {
		this.lessonShowProBar = lessonShowProBar;
	}
	public String getTermKor() {
		return termKor;
	}
	public void setTermKor(String termKor) {
		this.termKor = termKor;
	}
	public String getTermEng() {
		return termEng;
	}
	public void setTermEng(String termEng) {
		this.termEng = termEng;
	}
	public String getDivider() {
		return divider;
	}
	public void setDivider(String divider) {
		this.divider = divider;
	}
	public String getLessonSubTitle() {
		return lessonSubTitle;
	}
	public void setLessonSubTitle(String lessonSubTitle) {
		this.lessonSubTitle = lessonSubTitle;
	}
	/**
	 * Returns the raw int as stored; no constants for its values are defined in this class.
	 */
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTermTitle() {
		return termTitle;
	}
	public void setTermTitle(String termTitle) {
		this.termTitle = termTitle;
	}
	public String getTermFilename() {
		return termFilename;
	}
	public void setTermFilename(String termFilename) {
		this.termFilename = termFilename;
	}
	public String getTermScrap() {
		return termScrap;
	}
	public void setTermScrap(String termScrap) {
		this.termScrap = termScrap;
	}
	public int getTermIdx() {
		return termIdx;
	}
	public void setTermIdx(int termIdx) {
		this.termIdx = termIdx;
	}
	public int getTermGroupid() {
		return termGroupid;
	}
	public void setTermGroupid(int termGroupid) {
		this.termGroupid = termGroupid;
	}
	public String getLessonTitle() {
		return lessonTitle;
	}
	public void setLessonTitle(String lessonTitle) {
		this.lessonTitle = lessonTitle;
	}
	public String getLessonFilename() {
		return lessonFilename;
	}
	public void setLessonFilename(String lessonFilename) {
		this.lessonFilename = lessonFilename;
	}
	public String getLessonPrice() {
		return lessonPrice;
	}
	public void setLessonPrice(String lessonPrice) {
		this.lessonPrice = lessonPrice;
	}
	public String getLessonPaid() {
		return lessonPaid;
	}
	public void setLessonPaid(String lessonPaid) {
		this.lessonPaid = lessonPaid;
	}
	public String getLessonPlaytime() {
		return lessonPlaytime;
	}
	public void setLessonPlaytime(String lessonPlaytime) {
		this.lessonPlaytime = lessonPlaytime;
	}
	public String getLessonCover() {
		return lessonCover;
	}
	public void setLessonCover(String lessonCover) {
		this.lessonCover = lessonCover;
	}
	public int getLessonIdx() {
		return lessonIdx;
	}
	public void setLessonIdx(int lessonIdx) {
		this.lessonIdx = lessonIdx;
	}
	public int getLessonGroupid() {
		return lessonGroupid;
	}
	public void setLessonGroupid(int lessonGroupid) {
		this.lessonGroupid = lessonGroupid;
	}
	public String getVodTitle() {
		return vodTitle;
	}
	public void setVodTitle(String vodTitle) {
		this.vodTitle = vodTitle;
	}
	public String getVodSubTitle() {
		return vodSubTitle;
	}
	public void setVodSubTitle(String vodSubTitle) {
		this.vodSubTitle = vodSubTitle;
	}
	public String getVodCover() {
		return vodCover;
	}
	public void setVodCover(String vodCover) {
		this.vodCover = vodCover;
	}
	public int getVodIdx() {
		return vodIdx;
	}
	public void setVodIdx(int vodIdx) {
		this.vodIdx = vodIdx;
	}
	public int getVodGroupid() {
		return vodGroupid;
	}
	public void setVodGroupid(int vodGroupid) {
		this.vodGroupid = vodGroupid;
	}
	
	
	
}
