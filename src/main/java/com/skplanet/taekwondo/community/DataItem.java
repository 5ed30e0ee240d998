/*
 * Bean that a board screen fills from the server's reply and a list adapter reads back. Every
 * setter stores its argument as given, with no parsing or checks.
 */
package com.skplanet.taekwondo.community;

/**
 * One community post of the board list. Counts and times are kept as the server's strings, so
 * TextView.setText never reads them as resource ids. Strings start empty so an item that failed
 * to load still draws.
 */
public class DataItem {

	private String title = "";
	private String strContext = "";
	private String likeCount = "";
	private String commentCount = "";
	private String id = "";
	/**
	 * Stays 0 until setIdx is called, unlike the strings, which start empty.
	 */
	private int idx;
	/**
	 * Matched against the username that CommunityPostActivity sends as "nick" with a new post.
	 */
	private String nick = "";
	/** Path of the post's photo, "-99" when it has none. */
	private String photoUrl = "";
	private String writeTime = "";
	/**
	 * False until setLike is called; read back through isLike.
	 */
	private boolean isLike;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStrContext() {
		return strContext;
	}

	public void setStrContext(String strContext) {
		this.strContext = strContext;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getWriteTime() {
		return writeTime;
	}

	public void setWriteTime(String writeTime) {
		this.writeTime = writeTime;
	}

	public boolean isLike() {
		return isLike;
	}

	public void setLike(boolean isLike) {
		this.isLike = isLike;
	}
}
